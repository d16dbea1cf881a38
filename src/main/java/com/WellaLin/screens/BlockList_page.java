/*
 * Shows the user's blocked numbers from the server and lets each one be unblocked. onStart calls
 * getBlockList every time the screen becomes visible, so returning from BlockListContacts
 * refreshes the list. When the parsed reply contains "success", setAdapter binds the shared
 * MyArray.Blocklist to a BlockAdapter. A row's unblock control opens a confirmation dialog, which
 * calls sendBlocklist with "Unblock" and remembers the row's map in unblocking; a reply with code
 * 1 removes that map from MyArray.Blocklist and rebinds. Both requests go through the shared
 * Settings.mAsynTask slot and the same progress bar.
 */
package com.WellaLin.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.Contacts.NgnContact;
import com.WellaLin.R;
import com.WellaLin.db.query.DB_Countrylist;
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

public class BlockList_page extends ListActivity {

	TextView bckbtn, addbtn, pageheadrview;
	Context context = this;
	BlockAdapter blockAdapter;
	DB_Countrylist dbc;
	ProgressDialog dialog;
	ProgressBar progressBar;
	List<String> numberlist = null;
	/** The entry whose unblock request is running; it leaves the list once the server agrees. */
	HashMap<String, Object> unblocking;
	private static final int CONTACT_PICKER_RESULT = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recent_list_screen);
		init();
		listener();
	}

	void init()
	{
		
		pageheadrview = (TextView) findViewById(R.id.info);
		bckbtn = (TextView) findViewById(R.id.bk_button);
		addbtn = (TextView) findViewById(R.id.editC_button);
		pageheadrview.setText(R.string.block_list);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
	}

	void listener()
	{
		bckbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		addbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(BlockList_page.this,BlockListContacts.class);
				startActivity(in);
			}
		});
	}
	@Override
	public void onBackPressed() {
		finish();
		MyArray.Blocklist = null;
	}
	
	void initializeArray(){
		// Reuses the list when it already exists, so callers get an empty list either way.
		if(numberlist==null){
			numberlist = new ArrayList<String>();
		}else{
			numberlist.clear();
		}
	}
	
	String getStringfromArray(){
		String str=null;
		// Returns null for a missing or empty list; otherwise, for example, ["123", "456"] prints
		// as "[123, 456]" and the substring keeps "123, 456".
		if(numberlist!=null && numberlist.size()>0){
			 str= numberlist.toString();
			 // strip the surrounding list brackets
			 str = str.substring(1, str.trim().length()-1);
		}
		return str;
			
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		getBlockList();
		
		
	}
	void onStartmethod(){
		Log.e("", "onStartmethod");
		
	}
	void setAdapter(){
		
 
		// Without a shared list the current adapter stays bound unchanged.
		if (MyArray.Blocklist != null) {
			if(blockAdapter!=null){
				blockAdapter=null;
			}
			getListView().invalidate();
			// A fresh adapter wraps the same shared list object, so later removals from
			// MyArray.Blocklist are seen once it is rebound.
			blockAdapter = new BlockAdapter(context, MyArray.Blocklist);
			getListView().setAdapter(blockAdapter);
		}
	}
	/**
	 * Rows come from maps keyed "name", "contactid" and "number"; the adapter keeps the caller's
	 * list rather than a copy.
	 */
	class BlockAdapter extends BaseAdapter {
		
		final Context mcontext;
		final List<HashMap<String, String>> list;
		final LayoutInflater inflater;

		public BlockAdapter(Context context, List<HashMap<String, String>> local) {
			this.mcontext = context;
			this.list = local;
			this.inflater = LayoutInflater.from(mcontext);

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Recycled row views keep their previous state, so each branch below sets the letter
			// header's visibility explicitly.
			if (view == null) {
				view = inflater.inflate(R.layout.block_list_item, null);

			}

			HashMap<String, String> hmap = list.get(position);
			
			TextView nameView = (TextView) view.findViewById(R.id.screen_tab_contacts_item_textView_displayname);
			ImageView ivAvatar = (ImageView) view.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);
			TextView titleview = (TextView)view.findViewById(R.id.header);
			String name = hmap.get("name");
			CheckedTextView unblock = (CheckedTextView) view.findViewById(R.id.unblock);
			final String contactId = hmap.get("contactid");
			final String number = hmap.get("number");
			
			

						// A known contact with an image URL gets its avatar loaded and the letter
						// header hidden; without an image, the header shows the first character of
						// the display name, e.g. "Anna" gives "A".
						final NgnContact contact = NGNContacts.getContactbyNumber(number);
						if (contact != null) {
							if (contact != null && contact.getImageUrl() != null
									&& !contact.getImageUrl().equalsIgnoreCase("")) {
								if (titleview.getVisibility() == View.VISIBLE) {
									titleview.setVisibility(View.INVISIBLE);
								}
								SipHome.imageLoader.displayImage(contact.getImageUrl(), ivAvatar,SipHome.options, SipHome.animateFirstListener);
							} else {
								if (titleview.getVisibility() == View.INVISIBLE) {
									titleview.setVisibility(View.VISIBLE);
								}
								String  titletxt = contact.getmDisplayName();
								// substring(0,1) needs a display name of at least one character.
								String letter = titletxt.substring(0,1);
								titleview.setText(letter);
							}
							nameView.setText(contact.getmDisplayName());
						}  else {
							// An unknown number shows its stored name when non-empty and the first
							// character of the number, e.g. "+4912" gives "+".
							if (name != null && name.length() > 0)
								nameView.setText(name);

							if (titleview.getVisibility() == View.INVISIBLE) {

								titleview.setVisibility(View.VISIBLE);
							}
							
						String titletxt = number;
						String letter = titletxt.substring(0,1);
							titleview.setText(letter);

						}

			// The handler reads the row map from the view's tag instead of capturing position;
			// exceptions from unblockNumber are dropped.
			unblock.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					CheckedTextView cb = (CheckedTextView)v;
					@SuppressWarnings("unchecked")
					final HashMap<String, Object> map = (HashMap<String, Object>) cb.getTag();
					try {
						unblockNumber(map);
					} catch (Exception e) {
				
					}
				
				}});
			// The tag is reset on every getView call, so a recycled view always points at the row
			// it currently shows.
			unblock.setTag(list.get(position));
			return view;
		}
	}
	/**
	 * Asks for confirmation, then sends an Unblock request; the entry leaves the shared list when
	 * the server agrees.
	 */
	void unblockNumber(final HashMap<String, Object> map){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		TextView titleView = (TextView) dialog.findViewById(R.id.title);
		TextView textView = (TextView) dialog.findViewById(R.id.desc);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
		ImageView imageview = (ImageView) dialog.findViewById(R.id.imageView);
		imageview.setVisibility(View.GONE);
		textView.setText(R.string.unblock_popup);
		buttoncancel.setVisibility(View.VISIBLE);
		Utils.setFontStyle(context, buttonok);
		
			buttonok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// Offline, only a message is shown; the finally block still closes the
						// dialog.
						if(Utils.isNetworkAvailable(BlockList_page.this)){
							sendBlocklist("Unblock", map.get("number").toString().trim(),map.get("name").toString().trim());
							// sendBlocklist only starts the task; its onPostExecute runs later on
							// the main thread, after this field is already set.
							unblocking = map;
						}else{
							Utils.showInternetErrorMessage(BlockList_page.this);
						}
						
					}catch(Exception e){
				
					}finally{
					   // Runs on every path, including an exception from a map lacking "number" or
					   // "name".
					   dialog.cancel();
					}
					
				}
			});

		buttoncancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.e("","tester contact......");
		// Only successful results with request code 777 are handled; the finally block refetches
		// the block list even when reading the extras throws.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 777:
				if (resultCode == Activity.RESULT_OK) {
					try {
						String numbers = data.getStringExtra("numbers");
						String image_uri = data.getStringExtra("name");
						Log.e("Block list page",image_uri + "-----got Result ----" + numbers);
						String[] numberimage = image_uri.split(",");
						
						String numberstr[] = numbers.split(",");
						
					} catch (Exception e) {
					} finally {
						getBlockList();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	
	
	
	/**
	 * Get block list
	 */
	

	void getBlockList() {
		// Reuses the shared Settings.mAsynTask slot; a new call replaces whatever task was stored
		// there.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {

				super.onPreExecute();

				Utils.startProgressBar(progressBar);
			}

			@Override
			protected String doInBackground(String... params) {
				String localnumberString =null;
				try {
					Log.e("","getBlockList");
					final Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key",Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					
					localnumberString = Utils.RunAPI("https://www.voice-service.example/switch5/API-JSON/blocked_list.php",nameValuePairs);
					
					Log.e("", "getBlockList result--" + localnumberString);
				} catch (Exception e) {
					// A failed request yields null, which onPostExecute hands to the parser.
					localnumberString = null;
				} 
			   return localnumberString;
								
			}

			@SuppressLint("ShowToast")
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try{
					// A parsed reply containing "success" binds the shared list; any other
					// non-null text is shown in a dialog, and null shows nothing.
					String blockArray  = JsonHelper.getBlockUserlist(result,BlockList_page.this);
					if(blockArray!=null){
						if(blockArray.contains("success")){
							setAdapter();
						}else{
							Utils.showOkDialog(blockArray,BlockList_page.this);
						}
						
						
					Log.e("", "getBlockList result--" + blockArray);
					}
				}catch(Exception e){
			
				}finally{
					
					// Runs whatever the outcome, so the progress bar stops and the task slot is
					// freed even if parsing throws.
					Utils.stopProgressBar(progressBar);
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}
					Settings.mAsynTask = null;
					
					
				}
				

			}
		};
		// The task is built before the network check; offline, it stays unstarted in
		// Settings.mAsynTask and only the message appears.
		if (Utils.isNetworkAvailable(this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(this);
		}
}
	
	/**
	 * Sends a block or unblock request for a number
	 */
	
	void sendBlocklist(final String type,final String number,final String name) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {

				super.onPreExecute();

				Utils.startProgressBar(progressBar);
			}
			@Override
			protected String doInBackground(String... params) {
				String localnumberString =null;
				try {
					
					final Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					// The key is computed from the trimmed number and the action type, the same
					// values sent as phone and action.
					nameValuePairs.put("key", Encrypkey.myBlockKey(number.trim(),type));
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("phone", number.trim());
					nameValuePairs.put("name", name.trim());
					nameValuePairs.put("action", type);
					
					Log.e("", "sendBlocklist name value---"+nameValuePairs.keySet());
					localnumberString = Utils.RunAPI("https://www.voice-service.example/switch5/API-JSON/manage_user.php",nameValuePairs);
					Log.e("","sendBlocklistresult---"+localnumberString);
				} catch (Exception e) {
					// Any exception, including a null name at trim, becomes a null result.
					localnumberString = null;
				} 
			   return localnumberString;
								
			}

			@SuppressLint("ShowToast")
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The progress bar stops before parsing, so it stops even when no reply arrives.
				Utils.stopProgressBar(progressBar);
				String str = JsonHelper.setUpdateProfile(result,BlockList_page.this);
				
				if(str != null){
					// The parsed reply must have the form message@@code, e.g. "Done@@1" gives
					// message "Done" and code "1"; code 1 rebinds the list and shows the message,
					// other codes show the message too.
					final String[] responses = str.split("@@");
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}
					
					if (responses[1].equalsIgnoreCase("1")) {
						// List.remove uses equals, so the first entry with the same keys and
						// values as the confirmed row is dropped.
						if (MyArray.Blocklist != null)
							MyArray.Blocklist.remove(unblocking);
						setAdapter();
						Utils.showOkDialog(responses[0],BlockList_page.this);
					 }else if(responses[1].equalsIgnoreCase("2")){
						
						 Utils.showOkDialog(responses[0],BlockList_page.this);
					 }else{
						 Utils.showOkDialog(responses[0],BlockList_page.this);
					 }
				}
				
				
				
				// Cleared for every reply, including a null parse result.
				Settings.mAsynTask = null;

			}
		};
		// As in getBlockList, offline leaves the built task unstarted and only shows the message.
		if (Utils.isNetworkAvailable(this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(this);
		}
	
		
	}
}
