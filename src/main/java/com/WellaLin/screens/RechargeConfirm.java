/*
 * Lists the mobile top-up offers prepared in Settings for Settings.MOBILE_NUMBER and its operator,
 * and lets the user check one. It then sends the chosen price and the operator id to the server
 * with the stored login. Submitting without a choice shows a dialog, and without a network it
 * shows the connection error instead.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the top-up offers that RechargeMobile stored in Settings.RECHARGE_*; the chosen one is
 * sent to the server, which tops up the number and charges the balance.
 */
public class RechargeConfirm extends Activity implements View.OnClickListener {

	ListView listView;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_confirm);
		listView = (ListView) findViewById(R.id.list);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		((TextView) findViewById(R.id.text_view)).setText(Settings.MOBILE_NUMBER + " - "
				+ Settings.RECHARGE_OP);
		// Each offer is "price@amount": the price charged to the balance, the amount received.
		List<String> offers = new ArrayList<String>();
		for (String offer : Settings.RECHARGE_AMOUNT_ARR) {
			// Each entry needs an '@' or parts[1] throws. For example, "5@100" with currency "ABC"
			// shows as "100 ABC (5)".
			String[] parts = offer.split("@");
			offers.add(parts[1] + " " + Settings.RECHARGE_CURRENCY + " (" + parts[0] + ")");
		}
		// Single choice, so getCheckedItemPosition names the one offer picked.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, offers));
		findViewById(R.id.submit_btn).setOnClickListener(this);
		findViewById(R.id.clear_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clear_button) {
			finish();
		} else if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
			Utils.showOkDialog(getString(R.string.select_amount), this);
		} else if (Utils.isNetworkAvailable(this)) {
			// The price is taken from RECHARGE_PRICE_ARR at the row's position, so that list must
			// be in the same order as RECHARGE_AMOUNT_ARR.
			topUp(Settings.RECHARGE_PRICE_ARR.get(listView.getCheckedItemPosition()));
		} else {
			Utils.showInternetErrorMessage(this);
		}
	}

	void topUp(String price) {
		Map<String, Object> nameValuePairs = new HashMap<String, Object>();
		nameValuePairs.put("key", Encrypkey.myTopup());
		nameValuePairs.put("username", Settings.SIP_USER_ID);
		nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
		nameValuePairs.put("number", Settings.MOBILE_NUMBER);
		nameValuePairs.put("operator_id", Settings.RECHARGE_OP_ID);
		nameValuePairs.put("price", price);
		Utils.sendAndFinish(this, progressBar, "https://www.callmate.example/switch5/API-JSON/mobile_topup.php",
				nameValuePairs);
	}
}
