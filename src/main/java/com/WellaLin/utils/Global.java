/*
 * Application subclass that starts before any screen. onCreate saves the application context in a
 * static field so static helpers such as Encrypkey can reach it through getAppContext, resolves
 * the user's country, and then sets up the image loader that SipHome uses through its static
 * fields. It also keeps shared in-memory values: a static date map and per-instance fields with
 * logging accessors.
 */
package com.WellaLin.utils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.WellaLin.R;
import com.WellaLin.ui.SipHome;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

public class Global extends Application {
	private static HashMap<String, HashMap<String, String>> DateNumList = new HashMap<String, HashMap<String, String>>();
	HashMap<String, String> DateL = new HashMap<String, String>();

	private long d;
	private String d4;

	private boolean check;
	private static HashMap<String, String> DateList = new HashMap<String, String>();

	/**
	 * Set only in onCreate; getAppContext returns null if called before that.
	 */
	private static Context context;

	public void onCreate() {
		super.onCreate();
		Global.context = getApplicationContext();
		Utils.userCountry(this);
		initial();
	}

	public static Context getAppContext() {
		return Global.context;
	}

	/**
	 * The map is static, so every instance shares it; writing the same position again replaces the
	 * earlier date.
	 */
	public void setDateList(String position, String Date) {
		DateList.put(position, Date);
	}

	public HashMap<String, String> getDateList() {
		// Returns the live map, so callers' changes alter the shared state.
		return DateList;
	}

	void initial() {
		SipHome.imageLoader = ImageLoader.getInstance();
		SipHome.animateFirstListener = new SipHome.AnimateFirstDisplayListener();

		// The null check keeps ImageLoader.init from running twice, while the loader and listener
		// references above are reassigned on every call.
		if (SipHome.options == null) {
			SipHome.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_1) // resource
																										// or
																										// drawable
					.showImageForEmptyUri(R.drawable.avatar_1) // resource or
																// drawable
					.showImageOnFail(R.drawable.avatar_1) // resource or
															// drawable
					.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10)).build();

			// Configure and initialise the shared ImageLoader
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

			ImageLoader.getInstance().init(config);
		}
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean d) {
		this.check = d;
	}

	public String getD4() {
		Log.e("Global``````````````````````d4", "get" + d4);
		return d4;
	}

	public void setD4(String d1) {
		Log.e("Global``````````````````````d4", "set" + d1);
		this.d4 = d1;
	}

	public long getD() {
		Log.e("Global``````````````````````d1", "get" + d);
		return d;
	}

	public void setD(long d1) {
		Log.e("Global``````````````````````d1", "set" + d1);
		this.d = d1;
	}
}
