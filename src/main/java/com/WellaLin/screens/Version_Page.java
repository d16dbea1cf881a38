/*
 * Shows the about screen with the version label and version number from string resources, joined
 * by a space; clear_button closes it.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.WellaLin.R;
import com.WellaLin.utils.Utils;

public class Version_Page extends Activity {
	
	TextView versionView;
	
	
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		
		versionView =  (TextView) findViewById(R.id.text_view);
				
		TextView button = (TextView) findViewById(R.id.clear_button);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The text is set on each onStart, after a Utils instance is created for this activity.
		new Utils(this);
		onStartMethod();
	}
	void onStartMethod() {
		String versiontxt = getString(R.string.versioncode);
		String vernumb = getString(R.string.versioncodeNumber);
		
		versionView.setText(versiontxt+" "+vernumb);

	}

}
