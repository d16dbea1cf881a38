/*
 * Shows the SIP user's SMS history, parsed from a delimited text reply rather than JSON. getlist
 * is the entry point from onStart. When no list is cached, it starts GetHistory, or reports that
 * there is no network; otherwise it binds a CustomListAdapter over the static listItems.
 * onPostExecute splits the reply into records on '#' and fields on '@', rebuilds listItems as
 * newline-joined strings, and calls getlist again to show them. Because listItems is static, a
 * later onStart shows the cached entries without a new request.
 */
package com.WellaLin.screens;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SmsHistory_Old extends ListActivity {
	
	private TextView headtext, norecordview;
	private ImageButton smsact;
	private Button refreshbtn;
	
	private RelativeLayout topbar, raylay;
	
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
		// 0 is the value of View.VISIBLE.
		topbar.setVisibility(0);
	 	headtext = (TextView)  this.findViewById(R.id.info);
			norecordview = (TextView)  this.findViewById(R.id.no_record);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
			
	}
	
	private void getlist()
	{
		if(listItems==null)
		{
		if(Utils.isNetworkAvailable(context))
    	GetHistory();
		else 
			Utils.showInternetErrorMessage(context);
		// The fetch is asynchronous, so listItems is still null here and the no-record text shows
		// until onPostExecute fills the list and calls getlist again.
		if(listItems!=null)
			norecordview.setVisibility(TextView.GONE);
		else
			norecordview.setVisibility(TextView.VISIBLE);
		}
		else
		{
			// Four drawables are passed, but getView draws only the second one.
			listAdapt = new CustomListAdapter(
					context, 
					R.layout.sms_listing_item, 
					listItems,
					R.drawable.credit_expres_icon, 
					R.drawable.credit_expres_icon,
					R.drawable.credit_expres_icon, 
					R.drawable.credit_expres_icon);
			
			getListView().setAdapter(listAdapt);
			listAdapt.notifyDataSetChanged();
	
			// A reply whose records all have too few fields leaves an empty list, so the no-record
			// text stays visible.
			if (listItems.size() > 0)
				norecordview.setVisibility(TextView.GONE);
			else
				norecordview.setVisibility(TextView.VISIBLE);
		}
	}
	
	private ProgressDialog fetchProgDlg = null;
	
	private void GetHistory() {
		// The reply is handled as '#'- and '@'-delimited text, not JSON.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				fetchProgDlg = ProgressDialog.show(context, "Please Wait.",
						"Fetching recent history", true, true);
			}

			@Override
			protected String doInBackground(String... params) {
				HashMap<String, Object> hash = new HashMap<String, Object>();

				String resulttxt = null;
				try {
					Map<String, Object> namValPairs = new HashMap<String, Object>();
					namValPairs.put("key", Encrypkey.myProfileinfoKey());
					namValPairs.put("username", Settings.SIP_USER_ID);

					namValPairs.put("passwd", Settings.SIP_USER_PASSWORD);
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
					// A null reply means the request threw; the return still runs the finally
					// block, which closes the progress dialog and frees Settings.mAsynTask.
					if (result == null) {
						Utils.showRequestFailedMessage(context);
						return;
					}

					Utils.closeProgress(fetchProgDlg);
				
				// records are separated by '#', fields by '@'
				if(result.contains("#")){
					// Any '#' in the reply replaces the cached entries; a reply without one leaves
					// the previous list untouched.
					if(listItems==null)
						listItems = new ArrayList<String>();
					else
						listItems.clear();
				if(result!=null){
					
					// String.split drops trailing empty strings, so a reply ending in '#' adds no
					// empty record.
					String datas[]=result.split("#");
					for(int i=0;i<datas.length;i++){
						String ddata=datas[i];
					
						String[] parts = ddata.split("@");
						
					      // Records with three or fewer fields are skipped; fields are reordered
					      // so that f0@f1@f2@f3 becomes "f1\nf0\nf2\nf3", and any fields after the
					      // fourth are ignored.
					      if(parts.length>3)
					        	listItems.add(  parts[1].trim()+"\n"+parts[0].trim()+"\n" + parts[2].trim() + "\n" + parts[3].trim());
					}
					// getlist now sees a non-null list and binds the adapter; the return below
					// still runs finally.
					getlist();
					
					return;
				}
			
				}
				// A reply without '#' is treated as a message: blank text shows "No record
				// found!", and anything else is shown as it is.
				if(result.trim().length()==0)
					Utils.showOkDialog("No record found!", SmsHistory_Old.this.context);
				else
				Utils.showOkDialog(result, context);
				} catch (Exception e) {
				} finally {
					Utils.closeProgress(fetchProgDlg);
					Settings.mAsynTask = null;
					 
				}
			}

		};

		Utils.runonAsynTask();

	}
	
	 @Override
		public void onBackPressed() {
		
			finish();
	 }

	/**
	 * The dialog can only be closed with Ok; its listener reaches the dialog through the static
	 * alert field, which each call replaces.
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
		 * Back finishes the activity through onBackPressed, and the event is then still passed to
		 * the superclass.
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

		ProgressDialog loginProgDlg;

		/**
		 * getlist runs on every start but fetches only while listItems is null, so an earlier
		 * successful fetch, even by a previous instance, is shown again without a request.
		 */
		protected void onStart() {
			super.onStart();
			
			new Utils(this);
			getlist();
			getListView();
			
			Log.e("**WG**", "Empty sms list>");
		}

		
	/**
	 * Renders each listItems entry as one row by splitting it on newlines; every entry needs four
	 * lines, which the four-field records built in onPostExecute provide.
	 */
	public class CustomListAdapter extends ArrayAdapter<String>
	{
		private int imagePlaceholder;
		private int imagePlaceholder2;
	
		private int itemLayout;
		
		public CustomListAdapter(
				Context context, int textViewResourceId,
				ArrayList<String> objects,
				int imagePlaceholder, 
				int imagePlaceholder2,
				int imagePlaceholder3, 
				int imagePlaceholder4)
		{
			super(context, textViewResourceId, objects);
			
			this.imagePlaceholder = imagePlaceholder;
			this.imagePlaceholder2 = imagePlaceholder2;
			
			this.itemLayout = textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = convertView;
			
			// Reuses a recycled row when one is given and inflates the item layout only for a new
			// row.
			if (view == null)
			{
				view = View.inflate(getContext(), this.itemLayout, null);
			}
			
			TextView itemTextView = (TextView)view.findViewById(R.id.text_view);
			TextView itemTextViewDate = (TextView)view.findViewById(R.id.text_date_view);
			TextView itemTextViewDuration = (TextView)view.findViewById(R.id.duration);
			TextView itemTextViewTime = (TextView)view.findViewById(R.id.time);
			ImageView view2 = (ImageView)view.findViewById(R.id.contact_more);	
			ImageView itemImageEvent = (ImageView)view.findViewById(R.id.event);
			
			String displayName = "";
			// Reads the static listItems directly; getlist passes that same list to the adapter,
			// so positions match.
			String line = listItems.get(position);
			// lines: number, date, count, time
			
			String[] parts = line.split("\\n");
			
			// The first line is looked up in the device contacts as a phone number; the first
			// match's display name is used, and otherwise the number itself is shown.
			Uri lookupUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(parts[0]));
			
			Log.e("WG", "Display nhame i s>>"+parts[0]);
			Cursor cursor = SmsHistory_Old.this.getContentResolver().query(lookupUri,
					new String[] { ContactsContract.Data.DISPLAY_NAME },
					null, null, null);
			
			if ((cursor != null) && (cursor.moveToFirst())) 
			{
				displayName = cursor.getString(0);
				Log.e("WG", "Display nhame is>>"+displayName);
			}
			// The cursor is closed whether or not a contact matched.
			if (cursor != null)
				cursor.close();
			
			if (itemTextView != null)
			{
				if(displayName.trim().length()==0)
					itemTextView.setText(parts[0]);
				else
					itemTextView.setText(displayName.trim());
			}

			if (itemTextViewDate != null)
				itemTextViewDate.setText(parts[1]);
			itemTextViewDate.setTextColor(Color.BLACK);

			if (itemImageEvent != null)
				itemImageEvent.setImageBitmap(BitmapFactory.decodeResource(parent.getResources(), this.imagePlaceholder2));
			
			// The third line is wrapped as a count, so "3" shows "(3 SMS)".
			if (itemTextViewDuration != null)
				itemTextViewDuration.setText("(" + parts[2] + " SMS)");
			
			if (itemTextViewTime != null)
				itemTextViewTime.setText(parts[3]);
		
			return view;
		}
	}
	public CustomListAdapter listAdapt;
	
	
	String finalString = "";

}
