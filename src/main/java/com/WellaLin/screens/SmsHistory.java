/*
 * Shows the SIP user's SMS history as a list. Every onStart runs GetHistory, which posts the
 * profile key, SIP user id and password on a background thread. onPostExecute hands the reply to
 * JsonHelper.getSMSlist, and on a "success" status setAdapter wraps the static
 * MyArray.mislineousList in a SmsListAdapter. A progress dialog covers the fetch; it is cancelled
 * once the reply is handled, or dismissed in onStop. The running task is published through the
 * shared Settings.mAsynTask field before Utils.runonAsynTask is called, and the field is cleared
 * after the reply is handled.
 */
package com.WellaLin.screens;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.Contacts.NgnContact;
import com.WellaLin.R;
import com.WellaLin.ui.SipHome;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.json.JsonHelper;
import com.WellaLin.utils.json.MyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsHistory extends ListActivity {
	String _PhotoId = null; 
	private TextView headtext, norecordview;
	private ImageButton smsact;
	private Button refreshbtn;
	
	private RelativeLayout topbar, raylay;
	
	Context mcontext;
	
	private Context context = this;
	
	public static ArrayList<String> listItems = null;
	public boolean isActivated = false;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recent_list_screen);
				topbar = (RelativeLayout) this.findViewById(R.id.lmagecontainer);
		TextView clearBtn=(TextView)findViewById(R.id.clear_button);
		topbar.setVisibility(View.VISIBLE);
	 	headtext = (TextView)  this.findViewById(R.id.info);
			norecordview = (TextView)  this.findViewById(R.id.no_record);
		// The clear button only closes the screen through onBackPressed; it does not remove any
		// history entries.
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
			
	}

	/**
	 * Builds a new adapter on each call over whatever MyArray.mislineousList holds at that moment;
	 * a null list leaves the current adapter in place.
	 */
	void setAdapter() {
		Log.e("sms_historylist===>", "" + MyArray.mislineousList);
		if (MyArray.mislineousList != null) {
			Log.e("smsListAdapter===>","" + smsListAdapter);
			if (smsListAdapter != null) {
				smsListAdapter = null;
			}
			Log.e("sms_historylistsize===>", "" + MyArray.mislineousList.size());
			smsListAdapter = new SmsListAdapter(SmsHistory.this,
					MyArray.mislineousList);
			if(getListView()!=null)
			getListView().setAdapter(smsListAdapter);
		}
	}

	private ProgressDialog fetchProgDlg = null;
	
	/**
	 * Called from every onStart, so each return to the screen fetches the whole history again.
	 */
	private void GetHistory() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Indeterminate and cancelable, so the user can close the dialog with back while
				// the request keeps running.
				fetchProgDlg = ProgressDialog.show(context, "Please Wait.",
						"Fetching recent history", true, true);
			}

			@Override
			protected String doInBackground(String... params) {
				String resulttxt = null;
				try {
					Map<String, Object> namValPairs = new HashMap<String, Object>();
					namValPairs.put("key", Encrypkey.myProfileinfoKey());
					namValPairs.put("username", Settings.SIP_USER_ID);

					namValPairs.put("passwd", Settings.SIP_USER_PASSWORD);
					// Only the key names are logged, not their values.
					Utils.e("Namevaluepairs", namValPairs.keySet() + "");
					resulttxt = Utils.RunAPI(
							"https://www.sms-provider.example/switch5/API-JSON/sms_history.php", namValPairs);
				} catch (Exception e) {
					// request failed, result stays null
				}
				return resulttxt;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					Utils.e("", "resutl comes " + result);
	
					// The returned status string alone decides the branch below; the raw reply is
					// not read again here.
					String status = JsonHelper.getSMSlist(result, SmsHistory.this);
					Utils.e("", "resutl comes nxt " + status);

					// A null parser result says the request failed. "success" in any letter case
					// shows the list. Any other text is shown to the user as the message.
					if (status != null) {
						if (status.equalsIgnoreCase("success")) {
							setAdapter();
						} else {
							Utils.showOkDialog(status, SmsHistory.this);
						}
					} else {
						Utils.showRequestFailedMessage(SmsHistory.this);
					}

				} catch (Exception e) {

				} finally {
					// the dialog is dropped in onStop
					if (fetchProgDlg != null)
						fetchProgDlg.cancel();
					// Cleared in finally, so even a parse exception frees the shared task slot.
					Settings.mAsynTask = null;
				}
			}

		};

		Utils.runonAsynTask();

	}
	
	 /**
	  * Adapts a list of maps, one per message, read by the keys Destnumber, SentDate and Charge;
	  * getItem returns the map itself and getItemId is always 0.
	  */
	 class SmsListAdapter extends BaseAdapter {
					final Context context;

					final List<HashMap<String, Object>> Alist;
					final LayoutInflater inflater;
					static final int TYPE_ITEM = 0;

					public SmsListAdapter(Context mcontext,
							List<HashMap<String, Object>> list) {
							context = mcontext;

						Alist = list;
						
						inflater = LayoutInflater.from(context);
					}

					@Override
					public int getCount() {

						return Alist.size();
					}

					@Override
					public Object getItem(int position) {
						return Alist.get(position);
					}

					@Override
					public long getItemId(int position) {

						return 0;
					}

					public View getView(int position, View convertView,
							ViewGroup parent) {

						// every row is inflated fresh
						if (TYPE_ITEM == 0) {

							convertView = inflater.inflate(
									R.layout.sms_listing_item, null);

						}
						
						ImageView flagview = (ImageView)convertView.findViewById(R.id.event);

						TextView titleview = (TextView) convertView.findViewById(R.id.text_view);
						TextView headerview = (TextView)convertView.findViewById(R.id.header);

						TextView belowtitleview = (TextView)convertView.findViewById(R.id.text_date_view);
						TextView righttitleview = (TextView)convertView.findViewById(R.id.duration);

						flagview.setVisibility(ImageView.VISIBLE);
						flagview.setScaleType(ImageView.ScaleType.FIT_XY);
						
						Utils.setFontStyle(context, titleview);
						Utils.setFontStyle(context, belowtitleview);
						Utils.setFontStyle(context, righttitleview);
						// All three keys must be present, because a missing key makes get return
						// null and toString throw.
						HashMap<String, Object> hmap = Alist.get(position);
						String Destnumber = hmap.get("Destnumber").toString();
						String SentDate = hmap.get("SentDate").toString().trim();
						String Charge = hmap.get("Charge").toString().trim();
						// The lookup uses the normalized number with every '+' removed; a null
						// contact falls through to the number-based header and title.
						NgnContact contact=NGNContacts.getContactbyNumber(Utils.getNormalizedNumber(Destnumber).replace("+", ""));
						// A non-empty photo URL hides the initial-letter header and loads the
						// photo into the flag image through SipHome's shared loader, options and
						// listener.
						if (contact != null && contact.getImageUrl() != null && !contact.getImageUrl().equalsIgnoreCase(""))
						{
							if(headerview.getVisibility()==View.VISIBLE)
								headerview.setVisibility(View.INVISIBLE);
						
							 SipHome.imageLoader.displayImage(contact.getImageUrl(),flagview, SipHome.options, SipHome.animateFirstListener);
						}
						else{
							if(headerview!=null && headerview.getVisibility()==View.INVISIBLE)
								headerview.setVisibility(View.VISIBLE);
							// Without a photo the header shows the first character of the contact
							// name, or of the number when the name is empty. An empty number throws
							// from substring(0,1).
							String headerLetter="";
							if(contact!=null && contact.getmDisplayName()!=null && contact.getmDisplayName().length()>0)
								headerLetter=contact.getmDisplayName().substring(0,1);
							else
								headerLetter=Destnumber.substring(0,1);
							// For example, a number "5551234" with no matching named contact gives
							// the header "5".
							headerview.setText(headerLetter);
						}
						if (contact != null && contact.getImageUrl() != null && !contact.getImageUrl().equalsIgnoreCase(""))
					{
							if(headerview.getVisibility()==View.VISIBLE)
								titleview.setVisibility(View.INVISIBLE);
							 SipHome.imageLoader.displayImage(contact.getImageUrl(),flagview, SipHome.options, SipHome.animateFirstListener);
					}
						// The title prefers the contact's display name and falls back to the raw
						// Destnumber.
						if (contact != null && contact.getmDisplayName() != null && contact.getmDisplayName().length() > 0)
							titleview.setText(contact.getmDisplayName());
						else
							titleview.setText(Destnumber);
						
						// Charge is shown as trimmed text with a dollar sign in front, so "0.05"
						// becomes "$0.05"; no number formatting is applied.
						belowtitleview.setText("$" + Charge);
					
						righttitleview.setText(SentDate);
						convertView.setBackgroundColor(Color.WHITE);
						return convertView;

					}
				}

			
	 @Override
		public void onBackPressed() {
		
			finish();
	 }

	/**
	 * Builds a dialog that only the Ok button can close; the static alert field lets that button's
	 * listener reach the dialog, and each call overwrites the field with the newest dialog.
	 */
	public static void showOkDialog(String dlgText, Context parent)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
	    builder.setMessage(dlgText)
	    		.setCancelable(false)
	    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
		    		public void onClick(final DialogInterface dialog, final int id) 
			    	{
		    			alert.dismiss();
			    	}
				});
		
	    alert = builder.create();	    	  	    
	    alert.show();
	}
	
	private static AlertDialog alert;
	

		@Override
		public void onStop() {
			super.onStop();
			// The dialog is closed with the screen; onStart fetches again with a new one.
			if (fetchProgDlg != null)
				fetchProgDlg.dismiss();
			fetchProgDlg = null;
		}

		
		@Override
		public void onPause() {
			super.onPause();
		}

		
		/**
		 * Back finishes the activity through onBackPressed, and the event is still passed to the
		 * superclass handler afterward.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				
				onBackPressed();
				break;

			}

			return (super.onKeyDown(keyCode, event));
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			
		}


		@Override
		protected void onResume() {
			super.onResume();
		
		}

		public Uri uri;
		ProgressDialog loginProgDlg;

		/**
		 * A fresh fetch starts on every start; the list keeps its old adapter until a successful
		 * reply replaces it.
		 */
		protected void onStart() {
			super.onStart();
			
			new Utils(this);
			getListView();
			
		
			
			GetHistory();
			Log.e("**WG**", "Empty sms list>");
		}

	SmsListAdapter smsListAdapter;

	String finalString = "";

}
