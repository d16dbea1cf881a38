/*
 * Sends a returning user straight to SipHome when getLoginCredentials reports a stored account,
 * and otherwise asks for a user name and password. Both are trimmed and must be non-empty; they
 * are then stored, read back into Settings, and SipHome is opened.
 */
package com.WellaLin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.WellaLin.R;
import com.WellaLin.utils.Utils;

/**
 * The screen before sign-in and the launcher. It is a plain stand-in for the provider's sign-in
 * service, which is not rebuilt here: it stores the user name and password that the screens send
 * with each request and opens SipHome. With an account already stored it goes straight on.
 */
public class LandingScreen extends Activity {

	EditText userName, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Utils.getLoginCredentials(this)) {
			openHome();
			// Returns before setContentView, so the sign-in layout is never shown.
			return;
		}
		setContentView(R.layout.landing_screen);
		userName = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String user = userName.getText().toString().trim();
				String pass = password.getText().toString().trim();
				if (user.length() == 0 || pass.length() == 0) {
					Utils.showOkDialog(getString(R.string.enter_login), LandingScreen.this);
					return;
				}
				Utils.setLoginCredentials(LandingScreen.this, user, pass);
				// Read back at once so the Settings fields hold the new account before SipHome
				// starts loading.
				Utils.getLoginCredentials(LandingScreen.this);
				openHome();
			}
		});
	}

	void openHome() {
		startActivity(new Intent(this, SipHome.class));
		// Finishing removes this screen from the back stack, so Back from SipHome does not return
		// here.
		finish();
	}
}
