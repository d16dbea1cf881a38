/*
 * Takes a mobile number, sends it with the stored account credentials to a top-up lookup service,
 * and turns the reply into operator, currency, price and amount data in shared Settings fields
 * before opening RechargeConfirm. A submit tap checks the network, ratesInfo validates and stores
 * the number, getRates shows a progress dialog and starts showRates on a worker thread, and
 * showRates posts the request and hands the reply to the UI thread. The progress dialog field is
 * shared by the worker, the posted UI runnables and extractEvents; each path dismisses it only if
 * it is still set and showing, then nulls it, so one dismissal wins and the rest skip.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RechargeMobile extends Activity {

	public final static int MENU_VIEW = 1;
	private EditText number;
	private Button sendButton;
	/**
	 * Holds the activity itself for the anonymous click listeners, where this would mean the
	 * listener.
	 */
	private Activity contextToBindTo=this;
	TextView backbutton;

	private ProgressDialog progDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_mobile_screen);
		
		number	= (EditText) findViewById(R.id.edit_number);

		backbutton=(TextView) findViewById(R.id.clear_button);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		sendButton	= (Button) findViewById(R.id.submit_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(contextToBindTo)) {
					ratesInfo();
				} else {
					Utils.showInternetErrorMessage(contextToBindTo);
				}
			}
		});
	}

	
	
	
	
	/**
	 * Called only after the network check passes. The length test runs on the untrimmed text, so
	 * input of only spaces passes it and stores an empty string.
	 */
	public void ratesInfo() {
		number	= (EditText) findViewById(R.id.edit_number);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(number.getWindowToken(), 0);

		if(number.getText().toString().length() == 0) {
			Utils.showOkDialog("Please enter the mobile number.",
					RechargeMobile.this);
		} else {
			// showRates reads the number from this shared field, so it is set before the thread
			// starts.
			Settings.MOBILE_NUMBER = number.getText().toString().trim();
			getRates();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	
	
	public void getRates() {

		// The final true makes the dialog cancelable, so the user can close it before the reply
		// arrives.
		progDlg = ProgressDialog.show(this, "Processing Request.",
				"Please Wait...", true, true);

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (progDlg != null) {
					if (progDlg.isShowing()) {

						progDlg.dismiss();
						progDlg = null;

						Utils.e("***Alex", "In handleMessage...");

					}
				}
			}
		};

		// getRates returns at once; all result handling happens in showRates and the runnables it
		// posts.
		Thread thread = new Thread(null, showRates);
		thread.start();
	}

	public Runnable showRates = new Runnable() {

		@Override
		public void run() {

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				try {
					nameValuePairs.add(new BasicNameValuePair("key",Encrypkey.myTopup()));
					nameValuePairs.add(new BasicNameValuePair("username",Settings.SIP_USER_ID));
					nameValuePairs.add(new BasicNameValuePair("passwd",Settings.SIP_USER_PASSWORD));
					nameValuePairs.add(new BasicNameValuePair("number",Settings.MOBILE_NUMBER));
					Utils.e("***Alex", "from server status");
					// A failed request throws. That lands in the catch, which says the request
					// failed.
					final String statusRegister = Utils.postData("https://www.callmate.example/switch5/API-JSON/mobiler_topup_details.php", nameValuePairs);
					
					Utils.e("***Alex", "from server status"+ statusRegister);
					
					// Replies are classified by substring in this order: one holding "rateplan="
					// takes the success path even if it also holds "ERROR==", "ERROR==" alone
					// gives the retry dialog, and anything else gives the generic error.
					if(statusRegister.contains("rateplan=")){
						Utils.e("***Alex", "SUCCESS FOUND");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progDlg != null) {
									if (progDlg.isShowing()) {
										progDlg.dismiss();
										progDlg = null;
									}
								}
								// Header fields before "rateplan=", "@"-separated price/amount entries after it split by "#"
								String[] calls = statusRegister.split("rateplan=", -1);
								if(calls.length>0){
									String[] paras=calls[0].split("@");
									if(paras.length>0){
										String[] str=paras[0].trim().split("</div>");
										// For a header "x</div>0712@OpA@12@GBP@5" the splits give
										// str[1] "0712" and paras[1..4] "OpA", "12", "GBP", "5",
										// so RECHARGE_DATA becomes "0712@@OpA@@12@@GBP@@5"; only
										// the text between the first and second "</div>" becomes
										// the number.
										Settings.RECHARGE_DATA=str[1].trim()+"@@"+paras[1].trim()+"@@"+paras[2].trim()+"@@"+paras[3].trim()+"@@"+paras[4].trim();
										Settings.RECHARGE_OP=paras[1].trim();
										Settings.RECHARGE_OP_ID=paras[2].trim();
										Settings.RECHARGE_CURRENCY=paras[3].trim();
										Settings.MOBILE_NUMBER=str[1].trim();
									}
									// For "5@10#8@20", the price list becomes [5, 8] and the
									// amount list becomes ["5@10", "8@20"]. Nothing after
									// "rateplan=" leaves both lists empty.
									String[] parasNext=calls[1].split("#");
									if(parasNext.length>0){
										
										// Both lists are emptied first so entries from an earlier
										// lookup never mix in.
										Settings.RECHARGE_AMOUNT_ARR.clear();
										Settings.RECHARGE_PRICE_ARR.clear();
										
										for(int i=0;i<parasNext.length;i++){
											String[] amount=parasNext[i].split("@");
											// The two lists can differ in length: an entry "@10"
											// adds only to the amount list, and "8" with no "@"
											// adds only to the price list.
											if(amount[0].length()>0){
												Settings.RECHARGE_PRICE_ARR.add(amount[0]);
											}
											
											if(amount.length>1){
												Settings.RECHARGE_AMOUNT_ARR.add(parasNext[i]);
											}
										}
										
										
										
									}
									
								}
								// Runs only after every Settings field above is filled, so the
								// next screen starts with this lookup's data.
								extractEvents(statusRegister.trim());
								
							}
						});
						
					}else if (statusRegister.contains("ERROR==")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progDlg != null) {
									if (progDlg.isShowing()) {
										progDlg.dismiss();
										progDlg = null;
									}
								}
								// The split result is discarded; the dialog text is fixed whatever
								// follows "ERROR==".
								statusRegister.trim().split("==");
								Utils.showOkDialog("Please try later.",
										RechargeMobile.this);
							}
						});
						
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (progDlg != null) {
									if (progDlg.isShowing()) {
										progDlg.dismiss();
										progDlg = null;
									}
								}
								Utils.showOkDialog("Error while fetching data.",
										RechargeMobile.this);
							}
						});
						
						
					}
					

				} catch(final Exception e) {
					// Any exception thrown before a UI runnable is posted ends here; only its
					// message is logged.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (progDlg != null) {
								if (progDlg.isShowing()) {
									progDlg.dismiss();
									progDlg = null;
								}
							}

							Log.i("app", "Exception in "
									+ "Registering SIP Accnt.\nEXCEPTION : "
									+ e.getMessage());
							Utils.showRequestFailedMessage(RechargeMobile.this);
						}
					});
				}

			} finally {
				// This runs on the worker thread as soon as the try ends, often before the posted
				// runnables run; whichever sees the dialog showing first dismisses it.
				if (progDlg != null) {
					if (progDlg.isShowing()) {
						progDlg.dismiss();
						progDlg = null;
					}
				}
			}
		}
	};

	
	/**
	 * Clears the input so the field is empty on return, then opens RechargeConfirm with the
	 * new-task flag.
	 */
	public void extractEvents(String statusRegister) {
		if (number != null) {
			number.getText().clear();
		}
		if(progDlg!=null){
			if(progDlg.isShowing()){
				progDlg.dismiss();
				progDlg=null;
			}
		}
		Intent i = new Intent(this, RechargeConfirm.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds Utils to this activity and reloads login credentials on every start, before the
		// user can submit.
		new Utils(RechargeMobile.this);
		Utils.getLoginCredentials(RechargeMobile.this);
	}
}
