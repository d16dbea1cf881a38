/*
 * Shows the user's DIDs as a list built from the shared static MyArray.DID_historylist, and lets
 * the user forward or release each one through server requests. onCreate wires the views, and
 * onStart rebuilds the adapter from the shared list; each of them calls getDidlistAPI when the
 * network is up, and a non-null result triggers another setAdapter. Tapping a row opens optionBox,
 * which leads to SecureDialog and then forwardAPI, or to releaseDID. Both of those parse a
 * "message@@status" reply, update the shared list when the status is "1", and rebuild the adapter.
 * Every request is stored in Settings.mAsynTask before Utils.runonAsynTask is called, and the
 * progress dialog field is shared by the release and forward tasks.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.json.JsonHelper;
import com.WellaLin.utils.json.MyArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DID_listfragment extends Activity implements View.OnClickListener{
	
	
	TextView norecordview;
	ListView listView;
	TextView addDID;
	Didlist_adapter didlist_adapter;
	RelativeLayout topbarlayout;
	Intent intent;
	/**
	 * Set to true in onStart. getDidlistAPI shows or hides the inline progress bar only when this
	 * is true.
	 */
	private boolean visiblity;
	/**
	 * Inline progress bar for the list fetch, separate from the modal dialog used by release and
	 * forward.
	 */
	private LinearLayout mProgress;
	/**
	 * Modal progress dialog used by releaseDID and forwardAPI. Each task's onPostExecute cancels
	 * it and sets it back to null.
	 */
	ProgressDialog dialog;

	/**
	 * Holds an Integer row id. SecureDialog and forwardAPI cast it, and forwardAPI matches rows by
	 * it after a successful forward.
	 */
	public static final String ID_KEY = "ID";
	public static final String FLAG_ID = "flag";
	public static final String COUNTRY_ID = "country";
	/**
	 * The DID number itself, sent as did_number by both release and forward.
	 */
	public static final String DID_ID1 = "did_1";
	/**
	 * The current forwarding target. A blank value or "No" makes the row show an edit icon instead
	 * of text.
	 */
	public static final String DID_ID2 = "did_2";	
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.did_list_screen);
        
		mProgress = (LinearLayout) findViewById(R.id.progressbar);
		listView = (ListView) findViewById(R.id.list);
		norecordview = (TextView) findViewById(R.id.no_record);
		addDID = (TextView) findViewById(R.id.editC_button);
		addDID.setOnClickListener(this);
		findViewById(R.id.bk_button).setOnClickListener(this);
		// With no network nothing is fetched here, and onStart's setAdapter shows whatever the
		// shared list already holds.
		if (Utils.isNetworkAvailable(this))
			getDidlistAPI();
	}	
	
	@Override
	public void onClick(View v) {
		// editC_button opens BuyNumbers, and bk_button behaves like the system back key.
		int viewID = v.getId();
		switch (viewID) {
		case R.id.editC_button:
			intent = new  Intent(this, BuyNumbers.class);
			startActivity(intent);
			intent = null;
			break;

		case R.id.bk_button:
			onBackPressed();
			break;
		}
	}
	

	/**
	 * position indexes MyArray.DID_historylist directly. This works because setAdapter builds the
	 * adapter on that same list, so row positions and list positions match.
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			
			// Guards the shared list, which may still be null if no fetch has filled it.
			if(MyArray.DID_historylist != null) {
			HashMap<String, Object> map = MyArray.DID_historylist.get(position);
			map.get(DID_ID2).toString();
			DID_listfragment.this.optionBox(map);
		}
			
		}

	};

	/**
	 * visiblity is set just before it is tested, so the block always runs. setAdapter shows the
	 * cached list at once, before the fresh fetch returns.
	 */
	@Override
	protected void onStart() {
		visiblity = true;

		if (visiblity) {
			setAdapter();

			if (Utils.isNetworkAvailable(this)) {
				getDidlistAPI();
			}
			super.onStart();
		}
	}

	/**
	 * Shows exactly one of the two views. The null check covers a call made before onCreate has
	 * looked the views up.
	 */
	void isNoRecordFound(Boolean isshow) {

		if(norecordview!=null && listView!=null){
        if (isshow) {
        	listView.setVisibility(View.GONE);
        	norecordview.setVisibility(View.VISIBLE);
        } else {
        	norecordview.setVisibility(View.GONE);
        	listView.setVisibility(View.VISIBLE);
        }
		}
	}

	/**
	 * The shared Settings.Poplist is cleared first so entries from an earlier popup don't pile up.
	 * It is then copied to an array that feeds both the list adapter and the click matching.
	 */
	private void optionBox(final HashMap<String, Object> map) {
		
		
		Settings.clearPoplist();
		Settings.Poplist.add(getString(R.string.forward_did_alert));
		Settings.Poplist.add(getString(R.string.release_did));

		final String[] option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);
		// Poplist always holds the two entries added just above, so the dialog is shown.
		if(Settings.Poplist.size() >0 ){
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		ArrayAdapter ad = new ArrayAdapter<Object>(this,
				R.layout.custom_alert_textview, option);
		listview.setAdapter(ad);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
			
				try{
				// The tapped row is matched by comparing its text with the string resources, not
				// by its position.
				if (option[position].equalsIgnoreCase(getString(R.string.forward_did_alert))) {
					SecureDialog(map);
				} else if (option[position].equalsIgnoreCase(getString(R.string.release_did))) {
					releaseDID(map);
				}
				}catch(Exception e){
					
				}finally{
					// Runs whether or not an exception was swallowed, so the popup always closes
					// after a tap.
					dialog.cancel();
				}
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		}

	}

	/**
	 * Sends the DID number along with a key derived from it. On a status of "1" the row's map is
	 * removed from the shared list; List.remove uses equals, so the first equal map is the one
	 * removed.
	 */
	private void releaseDID(final HashMap<String, Object> map) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = Utils.startProgress(DID_listfragment.this);
			}

			@Override
			protected String doInBackground(String... params) {
				String response = null;
				try {
					String number = "";
					if (map.get(DID_ID1).toString() != null)
						number = map.get(DID_ID1).toString();
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					// Unlike forwardAPI and getDidlistAPI, the key here is derived from the number
					// being released.
					nameValuePairs.put("key", Encrypkey.myDIDReleaseKey(number));
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("did_number", number);
					Utils.e("","Release number  "+number);
					String Url = "https://www.numberline.example/switch5/API-JSON/did_release.php";
					
					response = Utils.RunAPI(Url, nameValuePairs);
					Utils.e("","Release number response "+response);
				} catch (Exception e) {
					response = null;
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try{
					Utils.e("","resutl comes "+result);
					String reply = JsonHelper.setUpdateProfile(result, DID_listfragment.this);
					Utils.e("","resutl comes nxt "+reply);
					if (reply != null) {
						// The reply is split on "@@" into message and status. For example,
						// "Done@@1" gives messege[0] = "Done" and messege[1] = "1", which is
						// success. A reply with no "@@" has no index 1, and the resulting
						// exception is absorbed by the catch below.
						String[] messege = reply.split("@@");
						if (messege[1].equalsIgnoreCase("1")) {
							String res = messege[0];
							MyArray.DID_historylist.remove(map);
							Utils.showOkDialog(res, DID_listfragment.this);
						} else {
							String res = messege[0];
							Utils.showOkDialog(res, DID_listfragment.this);
						}
						// The adapter is rebuilt on failure as well, so the list always mirrors
						// the shared data.
						setAdapter();
					} else {
						Utils.showRequestFailedMessage(DID_listfragment.this);
					}
				}catch(Exception e){
					
				}finally{
					// Hides the progress dialog and clears the shared task field even if parsing
					// threw.
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}
					Settings.mAsynTask = null;
				}

			}
		};

		// When offline, the task built above is not run and only the error message appears.
		if (Utils.isNetworkAvailable(this))
			Utils.runonAsynTask();
		else {
			Utils.showInternetErrorMessage(this);
		}
	}

	/**
	 * Builds a one-field input dialog in code, with a phone keypad, prefilled with the row's
	 * current forwarding target.
	 */
	private synchronized void SecureDialog(final HashMap<String, Object> map) {

		final LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.setPadding(30, 0, 30, 0);
		layout.setBackgroundColor(Color.WHITE);
		final EditText saveas = new EditText(this);
		saveas.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		saveas.setImeOptions(EditorInfo.IME_ACTION_DONE);
		saveas.setSingleLine(true);
		saveas.setInputType(InputType.TYPE_CLASS_PHONE);
		if (map != null) {
			if (map.get(DID_ID2).toString() != null) 
				saveas.setText(map.get(DID_ID2).toString());
		}
		Utils.setFontStyle(this, saveas);
		saveas.setHint(R.string.number_to_forward);
		saveas.setTextColor(Color.parseColor("#2e3192"));
		saveas.setHintTextColor(Color.parseColor("#2e3192"));
		saveas.setBackgroundResource(android.R.color.transparent);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("");


		layout.addView(saveas);
		dialog.setView(layout);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				try{
				// Empty input sends nothing, and the finally block still closes the dialog.
				String tempnum = saveas.getText().toString().trim();
				if (tempnum != null && tempnum.length() > 0) {

					String number = map.get(DID_ID1).toString();
					// ID_KEY must hold an Integer. Any other type throws here, the catch absorbs
					// it, and no request is sent.
					int id = (Integer) map.get(ID_KEY);
					
					forwardAPI(number, tempnum, id);
				}
				}catch(Exception e){
					
				}finally{
					dialog.cancel();
				}
			}
		});

		dialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});
		final AlertDialog alert = dialog.create();
		alert.show();

		// AlertDialog creates its buttons only when it is shown, so these lookups must come after
		// alert.show().
		Button b = (Button) alert.findViewById(android.R.id.button1);
		Button b2 = (Button) alert.findViewById(android.R.id.button2);
		b.setBackgroundResource(R.drawable.addcontact_btn_selector);
			
		b2.setBackgroundResource(R.drawable.addcontact_btn_selector);


		Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negtive = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

		positive.setTextColor(Color.parseColor("#2e3192"));
		negtive.setTextColor(Color.parseColor("#2e3192"));

	}

	/**
	 * Builds a new adapter over the shared list itself rather than a copy, which keeps row
	 * positions equal to list positions for clickListener. An empty or null list switches to the
	 * no-record view.
	 */
	void setAdapter() {
		if (MyArray.DID_historylist!= null) {
			if (didlist_adapter != null) {
				didlist_adapter = null;
			}
			if (MyArray.DID_historylist.size() == 0) {
				isNoRecordFound(true);
			} else {
				isNoRecordFound(false);
			}
			didlist_adapter = new Didlist_adapter(this, MyArray.DID_historylist);
			if(listView!=null){
			listView.setAdapter(didlist_adapter);
			}
			listView.setOnItemClickListener(clickListener);
		} else {
			isNoRecordFound(true);
		}
	}

	/**
	 * Row adapter that reads each map by the key constants. Country is the title, DID_ID1 is the
	 * subtitle, and DID_ID2 or an edit icon appears on the right.
	 */
	class Didlist_adapter extends BaseAdapter {
		final Context context;
		final List<HashMap<String, Object>> Alist;
		final LayoutInflater inflater;

		public Didlist_adapter(Context mcontext,
				List<HashMap<String, Object>> list) {
			context = mcontext;
			Alist = list;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return this.Alist.size();
		}

		public Object getItem(int position) {
			return this.Alist.get(position);
		}

		/**
		 * Returns 0 for every row, so clicks are resolved by position rather than by item id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated every time; the recycled view is not reused
			convertView = inflater.inflate(R.layout.sms_listing_item, null);

			ImageView flagview = (ImageView) convertView.findViewById(R.id.event);
			TextView titleview = (TextView) convertView.findViewById(R.id.text_view);
			TextView belowtitleview = (TextView) convertView.findViewById(R.id.text_date_view);
			TextView righttitleview = (TextView) convertView.findViewById(R.id.duration);

			Utils.setFontStyle(context, titleview);
			Utils.setFontStyle(context, belowtitleview);
			Utils.setFontStyle(context, righttitleview);
			HashMap<String, Object> hmap = Alist.get(position);
			
			String flagStr = "";
			// Flag drawable names are looked up in lowercase, so the country flag value is
			// lowercased first.
			if(hmap!=null && hmap.get(FLAG_ID).toString() != null){
			flagStr = hmap.get(FLAG_ID).toString().toLowerCase();
			// flag drawable names use "d0" where the country code has "do"
			if (flagStr.contains("do"))
				flagStr = flagStr.replace("do", "d0").trim();
			}
			
				String countryname = hmap.get(COUNTRY_ID).toString();
				String did1 = hmap.get(DID_ID1).toString().trim();
				String did2 = hmap.get(DID_ID2).toString().trim();
				titleview.setText(countryname);
				belowtitleview.setText(did1);
				
				if(did2!= null){
					// For example, "No" or "" shows the edit icon with no text, while any other
					// value is shown as text with the icon removed.
					if(did2.trim().length()==0||did2.trim().equalsIgnoreCase("No")){
						righttitleview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit, 0, 0, 0);
						righttitleview.setText("");
					}else{
						righttitleview.setText(did2);
						righttitleview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);	
					}
				}
				
				titleview.setTextColor(Color.WHITE);
				belowtitleview.setTextColor(Color.parseColor("#0c90d0"));
				righttitleview.setTextColor(Color.parseColor("#31ee97"));
				
				// getIdentifier returns 0 when no drawable has that name.
				int img = context.getResources().getIdentifier(context.getPackageName() + ":drawable/"+flagStr.toLowerCase(), null, null);
				flagview.setImageResource(img);

				convertView.setBackgroundResource(R.drawable.abs__ab_bottom_solid_dark_holo);

			
			return convertView;
		}
	}

		/**
		 * number is the DID being forwarded, forwardnumber is the new target, and id is the row's
		 * ID_KEY, used to update the right row on success.
		 */
		void forwardAPI(final String number, final String forwardnumber, final int id) {
			Settings.mAsynTask = new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = Utils.startProgress(DID_listfragment.this);
				}

				@Override
				protected String doInBackground(String... params) {
					String response = null;
					try {
						
						Map<String, Object> nameValuePairs = new HashMap<String, Object>();
						nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
						nameValuePairs.put("username", Settings.SIP_USER_ID);
						nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
						nameValuePairs.put("number", forwardnumber);
						nameValuePairs.put("did_number", number);	
						Utils.e("","forwaord number  "+number+" -> "+forwardnumber);
						String Url = "https://www.numberline.example/switch5/API-JSON/forwarding_number.php";
						
						response = Utils.RunAPI(Url, nameValuePairs);
						Utils.e("","forwaord number response "+response);
					} catch (Exception e) {
						response = null;
					}
					return response;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try{
						Utils.e("","resutl comes "+result);
						
					
						String reply = JsonHelper.setUpdateProfile(result,DID_listfragment. this);
						Utils.e("","resutl comes nxt "+reply);
						if (reply != null) {
							String[] messege = reply.split("@@");
							// On success, the first row whose ID_KEY equals id gets forwardnumber
							// stored as DID_ID2. The list is redrawn from there without another
							// fetch.
							if (messege[1].equalsIgnoreCase("1")) {
								Utils.e("","Your forwarding number successfully"+MyArray.DID_historylist.size());
								if(MyArray.DID_historylist!=null){
									
									for (HashMap<String, Object> map : MyArray.DID_historylist) {
										int mid = (Integer) map.get(DID_listfragment.ID_KEY);
										Utils.e("",mid+"--"+id+"Your forwarding number successfully"+map+(id==mid));
										if(id==mid){
											map.put(DID_ID2, forwardnumber);
											break;
										}
										
									}
								 setAdapter();
								}
								
								String res = messege[0];										
								// Success is reported with a brief toast, and failure with a
								// dialog that needs OK.
								Toast.makeText(DID_listfragment.this, res, Toast.LENGTH_LONG).show();
								
							} else {
								String res = messege[0];
								Utils.showOkDialog(res, DID_listfragment.this);

							}
						} else {
							Utils.showRequestFailedMessage(DID_listfragment.this);
						}
					}catch(Exception e){
						
					}finally{
						
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
							dialog = null;
					   }
					   Settings.mAsynTask = null;
					}
				}
					
			};

			if (Utils.isNetworkAvailable(this))
				Utils.runonAsynTask();
			else {
				Utils.showInternetErrorMessage(this);
			}
		}

		/**
		 * doInBackground both fetches the history and passes the raw reply through
		 * JsonHelper.getDIDHistorylist. Only a non-null parsed result triggers setAdapter on the
		 * UI thread.
		 */
		void getDidlistAPI() {
				Settings.mAsynTask = new AsyncTask<String, Void, String>() {

					@Override
					protected void onPreExecute() {
						if (visiblity)
							mProgress.setVisibility(View.VISIBLE);
						super.onPreExecute();
					}

					@Override
					protected String doInBackground(String... params) {
						
						String result = null;
						try {
							Map<String, Object> nameValuePairs = new HashMap<String, Object>();
							nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
							nameValuePairs.put("username", Settings.SIP_USER_ID);
							nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);

							String url = "https://www.numberline.example/switch5/API-JSON/did_history.php";

							result = Utils.RunAPI(url, nameValuePairs);
							Utils.e("","result of history --- "+result);
							
							result = JsonHelper.getDIDHistorylist(result);
						} catch (Exception e) {
							result = null;
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						if (visiblity)
							mProgress.setVisibility(View.GONE);

						super.onPostExecute(result);
						if (result != null) {
							setAdapter();
						}
						// Clears the shared task field. Unlike the other two tasks, this one has
						// no finally block around it.
						Settings.mAsynTask = null;
					}

				};
				// Runs without a network check of its own; the callers in onCreate and onStart
				// test the network before calling.
				Utils.runonAsynTask();
		}
	}
