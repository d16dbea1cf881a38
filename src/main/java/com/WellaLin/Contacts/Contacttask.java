/*
 * Runs a contact refresh on a new thread. It loads the device's contacts and can send all their
 * numbers to the server's contact check, recording the app users it returns in
 * ContactClient.AppUsers. It then splits the contacts into users and non-users and broadcasts
 * NGNContacts.UPDATE_ACTION. The broadcast goes out even when the check fails, so screens waiting
 * for contacts still hear back.
 */
package com.WellaLin.Contacts;

import android.content.Context;
import android.content.Intent;

import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the contacts, asks the server which of their numbers belong to its users and keeps the
 * answer in ContactClient, then broadcasts NGNContacts.UPDATE_ACTION.
 */
public class Contacttask {

	final Context context;

	public Contacttask(Context context) {
		// Only the application context is kept, because the thread can outlive the screen that
		// started it.
		this.context = context.getApplicationContext();
	}

	/** Loads the contacts; withContacts also sends their numbers to the server's check. */
	public void Starttask(final boolean withContacts) {
		new Thread(new Runnable() {
			public void run() {
				NGNContacts.load(context);
				try {
					if (withContacts)
						check();
				} catch (Exception e) {
					// A failed request or a malformed reply is only logged, and users stored
					// before the failure stay in AppUsers.
					Utils.e("Contacttask", "contact check failed " + e);
				}
				ContactClient.sortNumbers();
				context.sendBroadcast(new Intent(NGNContacts.UPDATE_ACTION));
			}
		}).start();
	}

	private void check() throws Exception {
		StringBuilder numbers = new StringBuilder();
		for (NgnContact contact : NGNContacts.AllNGNContact) {
			for (String number : contact.numbers) {
				if (numbers.length() > 0)
					numbers.append(',');
				// Numbers are sent comma-joined in digits form, e.g. "+4477" and "4488" give
				// "4477,4488". This is the same form sortNumbers uses to look them up.
				numbers.append(NGNContacts.digits(number));
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", Encrypkey.myProfileinfoKey());
		params.put("username", Settings.SIP_USER_ID);
		params.put("passwd", Settings.SIP_USER_PASSWORD);
		params.put("contacts", numbers.toString());
		JSONObject reply = new JSONObject(Utils.RunAPI(
				"https://www.callmate.example/switch5/API-JSON/contact_check.php", params));
		JSONArray users = reply.optJSONArray("list");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			// An entry counts as online only when "online" is the string "1". An entry without
			// "number" throws, which ends the loop.
			ContactClient.AppUsers.put(user.getString("number"), "1".equals(user.optString("online")));
		}
	}
}
