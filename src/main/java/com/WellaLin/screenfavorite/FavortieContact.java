/*
 * Only declares OnQuitListener, a single callback that takes no arguments.
 */
package com.WellaLin.screenfavorite;

/** The favourite contacts; screens that close on request implement its OnQuitListener. */
public class FavortieContact {

	public static interface OnQuitListener {
		public void onQuit();
	}
}
