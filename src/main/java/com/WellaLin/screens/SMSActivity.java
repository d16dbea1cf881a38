/*
 * Shows the recipient, takes a message and sends it to the SMS provider with the stored login. The
 * recipient comes from extra "con", or from Settings.TO_INPUT when that extra is absent.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/** Sends an SMS through the provider to the number it was opened with (extra "con"). */
public class SMSActivity extends Activity implements View.OnClickListener {

	String to;
	EditText message;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_screen);
		to = getIntent().getStringExtra("con");
		if (to == null)
			to = Settings.TO_INPUT;
		((TextView) findViewById(R.id.number)).setText(to);
		message = (EditText) findViewById(R.id.edit_message);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		findViewById(R.id.clear_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clear_button) {
			finish();
		} else if (Utils.isNetworkAvailable(this)) {
			// The text is sent as typed; nothing here stops an empty message.
			send(message.getText().toString());
		} else {
			Utils.showInternetErrorMessage(this);
		}
	}

	void send(String text) {
		// Reloads the stored login first, so the username and passwd fields carry the stored
		// account.
		Utils.getLoginCredentials(this);
		Map<String, Object> nameValuePairs = new HashMap<String, Object>();
		nameValuePairs.put("key", Encrypkey.SMS_EncryKey(to, text));
		nameValuePairs.put("username", Settings.SIP_USER_ID);
		nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
		// The key is built from the recipient as given, while the to field uses its trimmed form.
		nameValuePairs.put("to", to.trim());
		nameValuePairs.put("message", text);
		Utils.sendAndFinish(this, progressBar, "https://www.sms-provider.example/switch5/API-JSON/send_sms.php",
				nameValuePairs);
	}
}
