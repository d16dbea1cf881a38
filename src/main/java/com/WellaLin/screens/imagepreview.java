/*
 * Builds an ImageView in code, without a layout, and draws the image through SipHome's static
 * imageLoader. That loader must be set before this screen opens.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.WellaLin.ui.SipHome;

/** Shows the image at extra "file" on the whole screen. */
public class imagepreview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		setContentView(image);
		SipHome.imageLoader.displayImage(getIntent().getStringExtra("file"), image);
	}
}
