/*
 * Shows every loaded contact as its name and first number, and sends a block request to the server
 * for the tapped one. If contacts are not loaded yet, it shows a progress bar, starts
 * NGNContacts.Task and fills the list when UPDATE_ACTION arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.WellaLin.screens;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.Contacts.NgnContact;
import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lists the contacts; the chosen one's number is blocked and the screen closes. */
public class BlockListContacts extends ListActivity {

	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_contacts);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		((TextView) findViewById(R.id.info)).setText(R.string.block_list);
		findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Registered before the load starts so the broadcast cannot arrive unheard. It also
		// refreshes the list after any later load.
		registerReceiver(contactsLoaded, new IntentFilter(NGNContacts.UPDATE_ACTION));
		if (NGNContacts.AllNGNContact == null) {
			Utils.startProgressBar(progressBar);
			NGNContacts.Task(this);
		} else {
			setAdapter();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(contactsLoaded);
	}

	final BroadcastReceiver contactsLoaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.stopProgressBar(progressBar);
			setAdapter();
		}
	};

	void setAdapter() {
		List<String> rows = new ArrayList<String>();
		for (NgnContact contact : NGNContacts.AllNGNContact)
			rows.add(contact.getmDisplayName() + "\n" + contact.getmFirstnumber());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		NgnContact contact = NGNContacts.AllNGNContact.get(position);
		// The number is normalized once, so the key and the phone field carry the same value.
		block(Utils.getNormalizedNumber(contact.getmFirstnumber()), contact.getmDisplayName());
	}

	void block(String number, String name) {
		Map<String, Object> nameValuePairs = new HashMap<String, Object>();
		nameValuePairs.put("key", Encrypkey.myBlockKey(number, "Block"));
		nameValuePairs.put("username", Settings.SIP_USER_ID);
		nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
		nameValuePairs.put("phone", number);
		nameValuePairs.put("name", name);
		// The same "Block" string is passed to myBlockKey and sent as the action field.
		nameValuePairs.put("action", "Block");
		Utils.sendAndFinish(this, progressBar, "https://www.voice-service.example/switch5/API-JSON/manage_user.php",
				nameValuePairs);
	}
}
