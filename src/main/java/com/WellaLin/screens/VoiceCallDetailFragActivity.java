/*
 * Hosts VoiceCallDetailPage in the content view, passing the launching intent's extras as its
 * arguments. The activity finishes when the fragment calls onQuit, or when the home menu item is
 * chosen.
 */
package com.WellaLin.screens;

import android.os.Bundle;

import com.WellaLin.screenfavorite.FavortieContact;
import com.WellaLin.utils.Compatibility;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class VoiceCallDetailFragActivity extends SherlockFragmentActivity implements
		FavortieContact.OnQuitListener,VoiceCallDetailPage.OnQuitListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, so a second one is not added.
		if (savedInstanceState == null) {

			VoiceCallDetailPage detailFragment = new VoiceCallDetailPage();
			detailFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, detailFragment).commit();
			detailFragment.setOnQuitListener(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onQuit() {
		finish();
	}

}
