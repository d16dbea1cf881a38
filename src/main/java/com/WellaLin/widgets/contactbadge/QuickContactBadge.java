/*
 * A layout holding one image view that fills it. The owner sets the photo through getImageView and
 * the contact through assignContactUri, and a tap on the badge opens that contact.
 */
package com.WellaLin.widgets.contactbadge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** A contact's photo beside a chat balloon; a tap opens the contact. */
public class QuickContactBadge extends RelativeLayout implements View.OnClickListener {

	public enum ArrowPosition {
		LEFT, RIGHT
	}

	private final ImageView imageView;
	private Uri contactUri;

	public QuickContactBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		// CENTER_CROP fills the badge and trims whatever part of the photo overflows, instead of
		// shrinking it.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(this);
	}

	public void assignContactUri(Uri uri) {
		contactUri = uri;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/** The side the balloon's arrow points to; the photo keeps to the other side. */
	public void setPosition(ArrowPosition position) {
		// An arrow on the LEFT puts the photo at the right, and an arrow on the RIGHT puts it at
		// the left.
		setGravity(position == ArrowPosition.LEFT ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
	}

	@Override
	public void onClick(View v) {
		// Before assignContactUri is called, or after it is given null, a tap does nothing.
		if (contactUri != null)
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, contactUri));
	}
}
