/*
 * Holds two views in one layout, the calls container and the More list, and the tabs swap their
 * visibility. Every creation starts a contact load with NGNContacts.Task. A fresh launch shows the
 * calls unless it was started with ACTION_MORE, in which case showCalls is skipped. The static
 * image loader fields are shared with other screens such as imagepreview.
 */
package com.WellaLin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.R;
import com.WellaLin.screens.AddCredit;
import com.WellaLin.screens.Add_Fund_Voucher;
import com.WellaLin.screens.BlockList_page;
import com.WellaLin.screens.CallLogModifyFragment;
import com.WellaLin.screens.Changelanguage;
import com.WellaLin.screens.DID_listfragment;
import com.WellaLin.screens.RechargeMobile;
import com.WellaLin.screens.ReferrelInvite;
import com.WellaLin.screens.SmsHistory;
import com.WellaLin.screens.VedioCategory;
import com.WellaLin.screens.Version_Page;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The home screen after sign-in: the call log ("Calls") and the More menu, which opens the
 * account's screens. Action com.WellaLin.phone.action.MORE opens it on the More menu.
 */
public class SipHome extends SherlockFragmentActivity implements View.OnClickListener {

	public static final String ACTION_MORE = "com.WellaLin.phone.action.MORE";

	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	public static ImageLoadingListener animateFirstListener;

	/** The screens of the More menu, in the order of R.array.more_menu. */
	static final Class<?>[] MORE_SCREENS = { AddCredit.class, Add_Fund_Voucher.class, RechargeMobile.class,
			DID_listfragment.class, BlockList_page.class, SmsHistory.class, ReferrelInvite.class,
			VedioCategory.class, Changelanguage.class, Version_Page.class };

	ListView moreList;
	View callsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sip_home);
		moreList = (ListView) findViewById(R.id.more_list);
		callsView = findViewById(R.id.calls_container);
		moreList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.more_menu)));
		moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SipHome.this, MORE_SCREENS[position]);
				// Every More screen gets the extra "ismore" set to true.
				intent.putExtra("ismore", true);
				startActivity(intent);
			}
		});
		findViewById(R.id.tab_calls).setOnClickListener(this);
		findViewById(R.id.tab_more).setOnClickListener(this);
		// Runs on every creation, including after rotation, and each run starts a new loading
		// thread.
		NGNContacts.Task(this);
		// On recreation the fragment manager restores the calls fragment itself, so showCalls is
		// not needed to add it.
		if (!ACTION_MORE.equals(getIntent().getAction()) && savedInstanceState == null)
			showCalls();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_calls) {
			showCalls();
		} else {
			// Any view other than tab_calls, here tab_more, hides the calls and shows the More
			// list.
			callsView.setVisibility(View.GONE);
			moreList.setVisibility(View.VISIBLE);
		}
	}

	void showCalls() {
		// Adds the fragment only once, so tapping Calls again just switches views instead of
		// stacking copies.
		if (getSupportFragmentManager().findFragmentById(R.id.calls_container) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.calls_container, new CallLogModifyFragment()).commit();
		}
		moreList.setVisibility(View.GONE);
		callsView.setVisibility(View.VISIBLE);
	}

	/** Fades an image in the first time it is shown. */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all listeners and loader threads and
		 * remembers each URI for the life of the process.
		 */
		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add returns true only the first time a URI is seen, so the 500 ms fade runs once per
			// image. Loads that give no bitmap are never recorded.
			if (loadedImage != null && displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
			}
		}
	}
}
