/*
 * Gives the menu id of the action bar's home button, android.R.id.home.
 */
package com.WellaLin.utils;

public class Compatibility {

	public static int getHomeMenuId() {
		return android.R.id.home;
	}
}
