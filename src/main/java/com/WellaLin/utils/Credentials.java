/*
 * Loads the signed-in account into Settings through Utils.getLoginCredentials, without passing
 * back its found-or-not result.
 */
package com.WellaLin.utils;

import android.content.Context;

/** The signed-in account; the same as Utils.getLoginCredentials. */
public class Credentials {

	public static void getAtelUserdetail(Context context) {
		Utils.getLoginCredentials(context);
	}
}
