/*
 * Copies the intent's extras into the fragment's arguments, so MessageFragment can read NUMBER.
 * The fragment is added only on a fresh start, because after recreation the fragment manager
 * restores it and adding it again would create a second copy.
 */
package com.WellaLin.ui.messages;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/** Hosts the chat page of the number at extra NUMBER. */
public class MessageActivity extends SherlockFragmentActivity {

	public static final String NUMBER = "number";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			MessageFragment fragment = new MessageFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
