/*
 * Loads a list of countries with their call-through numbers, from the server when the network is
 * up or from the cached copy otherwise, and lets the user pick one number. onStart schedules
 * GetAPI. GetAPI's onPostExecute caches a usable response, or falls back to the cache, and passes
 * the text to resultSpliter. resultSpliter turns the '#'-separated records into VideoCat rows and
 * binds them through CustomAdapter. Tapping a row's checkbox saves that row's label under a
 * preference key and calls onDoneApp. onDoneApp takes the number from inside the label's
 * parentheses, hands it to Utils.setCallThrough and closes the screen.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VedioCategory extends Activity{

	public static final String ClassKeyID ="ClassKeyID";
	static  int PageType = 0;
	ProgressDialog progressDialog = null;
	Context context = this;
	/**
	 * Rows shown by the list, built by resultSpliter; the adapter holds this same list, so check
	 * flags set on either side are shared. onDoneApp sets it to null before finishing.
	 */
	ArrayList<VideoCat> Alist = null;
	ImageButton savebtn;
	VideoCat vc;
	ListView listView;
	/**
	 * Id of the single checked row found by onDoneApp, or null when no row is checked.
	 */
	String  UpdateId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_through_listing);
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Must run after setContentView, because it looks up views in the inflated layout.
	 */
	void init() {
		Log.e("***WG*", "val init");
		TextView button = (TextView) findViewById(R.id.clear_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		listView  = (ListView) findViewById(R.id.list);

	}

	@Override
	protected void onStart() {
		super.onStart();
		onStartMethod();
		// Read before the network check so that the offline branch can still show the last cached
		// list.
		String result = Utils.getOfflocalAccesNumber(this);
		new Utils(this);
		if(Utils.isNetworkAvailable(this)){
			// Load the list from the server after a short delay
			new Handler() {
				// Only one empty message is ever sent, 300 ms later, so GetAPI runs once on the
				// thread that created this handler.
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					GetAPI();
				};
			}.sendEmptyMessageDelayed(0, 300);

		} else if(result!="" && result!=null){
			Log.e("*WG**", "val at result"+result);
			resultSpliter(result);
		}else {
			Utils.showInternetErrorMessage(this);
		}

	}
	void onStartMethod() {
		Utils.getLoginCredentials(context);

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Expects a label in the form "Name (number)". Example: "India (12345)" splits on '(' into
	 * "India " and "12345)", and removing ')' gives "12345". A label without '(' makes Arr[1]
	 * throw.
	 */
	synchronized void onDoneApp(String str){
		String[] Arr = str.split("\\(");
		str =Arr[1];
		if(Alist!=null){
			int i =0;
			UpdateId = null;
			// Counts checked rows; a second checked row shows a dialog and returns without
			// closing. The click handler leaves only one row checked, so this normally stops at
			// one.
			for(VideoCat Vc : Alist){
				if(Vc.isCheck()){
					i++;
					if(i==2){
						Utils.showOkDialog("Select one country for Local Access Number.", context);
						return;
					}
					Utils.e("","select check"+Vc.getName()+" \n i"+i);
					UpdateId =Vc.getId();
				} else if(i==2){
					Utils.showOkDialog("Select one country for Local Access Number.", context);
					return ;
				}
			}
			Utils.e("","final update id"+UpdateId);
			// The number is handed to Utils.setCallThrough only when a checked row was found. On
			// every path the list is dropped and the activity finishes.
			if(UpdateId!=null && UpdateId.length()>0){
				Log.e("======>", str.replaceAll("\\)", ""));
				Utils.setCallThrough(this, str.replaceAll("\\)",""));
				Alist =null;
				finish();
				return ;
			}else {
				Alist =null;
				finish();
				return;
			}
		}else {
			Alist =null;
			finish();
			return;
		} 


	}
	/**
	 * Builds a fresh adapter on each call and does nothing while the list is null.
	 */
	void SetAdpterMethod(){
		if(Alist!=null){
			Log.e("", "Set alist size "+Alist.size());
			CustomAdapter adapter = new CustomAdapter(this, R.layout.category_list_item, Alist);
			listView.setAdapter(adapter);
		}

	}
	void resultSpliter(String result){
		Utils.getProfilePrf(this);
		Utils.e("", "result "+result);
		String temp = result.trim();
		// The list is reused and cleared, so repeated calls replace the rows rather than append to
		// them.
		if(Alist==null){
			Alist = new ArrayList<VideoCat>();
		}else {
			Alist.clear();
		}
		if(temp!=null){
			if(temp.contains("#") ) {
				ArrayList <String> arrList = new ArrayList<String>();
				String[] arrMain =temp.split("#");
				for(int i=0; i<arrMain.length; i++){
					// Before each record, rows already added that match Settings.COUNTRY_FULL_NAME
					// are pre-checked. For a header, the next row is checked, and it always exists
					// because each header is followed by a number row from the same record.
					// getView later overwrites these flags from the saved choice.
					for (int m=0; m<Alist.size();m++){
						String id = Alist.get(m).getName().trim();
						if(id.contains("(")){
							String cty = id.split(" \\(")[0].trim();
							if(Settings.COUNTRY_FULL_NAME.trim().equalsIgnoreCase(cty)){
								Alist.get(m).setCheck(true);
							} 

						} else {
							String cty = Alist.get(m).getName().trim();
							if(Settings.COUNTRY_FULL_NAME.trim().equalsIgnoreCase(cty)){
								Alist.get(m+1).setCheck(true);
							} 

						}

					}
					String Name=null;
					if(arrMain[i].contains("@@@@")){
						String[] arrState = arrMain[i].split("@@@@");
						// A header row is added only when field 1 is not "NO", and once per
						// country. Duplicates are compared with all whitespace removed.
						if(!arrState[1].equalsIgnoreCase("NO")){
							Name =arrState[0].trim();
							if(!arrList.contains(Name.replaceAll("\\s", ""))){
								arrList.add(Name.replaceAll("\\s", ""));
								Utils.e("**WG**", "add anme"+Name);
								vc = new VideoCat();
								vc.setId(" ");
								vc.setName(Name);
								Alist.add(vc);
								vc=null;
							}
						}
						// Example: "France@@@@NO@@@@NO@@@@123" adds no header and gives the row
						// "France (123)" with id "123".
						if(arrMain[i].contains("NO@@@@NO")){
							String idMain = arrState[3].trim();
							Name =arrState[0].trim();
							Utils.e("**WG**", "val at vc add "+Name);
							vc = new VideoCat();
							vc.setId(idMain);
							vc.setName(Name+" ("+idMain+")");
							Alist.add(vc);
							vc=null;
						} else {
							String idMain = arrState[3];
							String Name_Add = arrState[1];
							Utils.e("**WG**", "####### "+Name_Add);
							vc = new VideoCat();
							vc.setName(Name_Add+" ("+idMain+")");
							vc.setId(idMain);
							Alist.add(vc);
							vc=null;
						}

					}
				}
			}
		}
		SetAdpterMethod();
	}
	/**
	 * Builds the request task, stores it in Settings.mAsynTask and hands it to
	 * Utils.runonAsynTask. onPostExecute clears that field again.
	 */
	private void GetAPI() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shown on the UI thread before the request starts; onPostExecute closes it on
				// every path.
				progressDialog = ProgressDialog.show(context, null,
						"Please wait..");
			}

			@Override
			protected String doInBackground(String... params) {
				Map<String, Object> nameValuePairs = null;
				String responce_Str = null;
				// Posts the key and the SIP credentials to the endpoint. Any exception turns into
				// a null result.
				try {
					nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD);
					Log.e("URL","https://www.netvoice.example/switch5/API-JSON/call-through-numbers-android.php");
					responce_Str = Utils.RunAPI("https://www.netvoice.example/switch5/API-JSON/call-through-numbers-android.php",nameValuePairs);

				}catch (Exception e) {
					responce_Str = null;
				}finally {
					nameValuePairs =null;
				}
				return responce_Str;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.e("SSTTTT",""+result);
				// Only a response containing "@@@@" counts as a list and is cached for offline
				// use; anything else is replaced by the cached copy.
				if(Utils.isNetworkAvailable(context) && result!=null && result.contains("@@@@")){ 
					Utils.setOfflocalAccesNumber(result,context);
					Log.e("SSTTTT","set=====>");

				} else   {

					result = Utils.getOfflocalAccesNumber(context);
					Log.e("SSTTTT","get=====>");
				}
				// A non-null result without "@@@@" is shown to the user as message text; a null
				// result shows nothing.
				if(result!=null){
					if(result.contains("@@@@")){
						Log.e("", "post result"+result);
						resultSpliter(result.trim());
					} else {
						Utils.closeProgress(progressDialog);
						Utils.showOkDialog(result, context);
					}
				}
				Utils.closeProgress(progressDialog);
				Settings.mAsynTask = null;

			}
		};
		Utils.runonAsynTask();
	}

	/**
	 * Binds VideoCat rows to category_list_item views and reuses each inflated view through a
	 * ViewHolder stored in its tag.
	 */
	class CustomAdapter extends ArrayAdapter<VideoCat> {
		final Context mcontext;
		private ArrayList<VideoCat> list;

		public CustomAdapter(Context context, int textViewResourceId,ArrayList<VideoCat> objects) {
			super(context, textViewResourceId, objects);

			mcontext = context;
			list = objects;
		}

		private class ViewHolder {
			TextView name;
			CheckBox checkitem;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.category_list_item,null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text_view);
				holder.checkitem = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);

				// Attached once per inflated view. The row it acts on is read from the checkbox
				// tag, which getView refreshes on every bind, so a recycled view acts on its
				// current row.
				holder.checkitem.setOnClickListener( new View.OnClickListener() {  
					public void onClick(View v) {  
						CheckBox cb = (CheckBox) v;   
						Log.e("cb====>", ""+cb.getTag());
						VideoCat Vc = (VideoCat) cb.getTag();   
						String num = getCallThrough(mcontext);
						Log.e("final_number123===>", ""+num);
						// Both branches store a name: the saved one when it matches the row
						// ignoring case, otherwise the row's own name.
						if(num != null && num.length() > 0 && num.equalsIgnoreCase(Vc.getName())){
							Log.e("final_number123567===>", ""+num);
							setCallThrough(mcontext, num);
						}else{
							setCallThrough(mcontext, Vc.getName());
						}
						num = getCallThrough(mcontext);
						// Only the tapped row counts as checked when the choice is saved.
						for (VideoCat item : list)
							item.setCheck(item == Vc);
						// Passes the saved "Name (id)" label, after the loop above has left only
						// this row checked.
						onDoneApp(num);
						notifyDataSetChanged();
						listView.refreshDrawableState();
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoCat vc = list.get(position); 
			// Entries with a blank id are country headers
			if(vc.getId().equalsIgnoreCase(" ")){
				holder.checkitem.setVisibility(View.GONE);
				holder.name.setTextColor(mcontext.getResources().getColor(R.color.dark_blue)); 
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
			} else {
				holder.name.setTextColor(mcontext.getResources().getColor(R.color.dark_blue)); 
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				holder.checkitem.setVisibility(View.VISIBLE);
			}
			holder.name.setText(vc.getName());
			// A row's checked state comes from the saved label, not from its flag; the flag is
			// overwritten to match, so onDoneApp sees the same choice.
			String num = getCallThrough(mcontext);
			if(num !=null && num.length() > 0 && num.equalsIgnoreCase(vc.getName()))
			{	
				holder.checkitem.setChecked(true);
				vc.setCheck(true);
			} else {
				holder.checkitem.setChecked(false);
				vc.setCheck(false);
			}
			// The tag is set on every bind, so the click listener always gets the row now shown.
			holder.checkitem.setTag(vc);

			return convertView;
		}
	} 
	/**
	 * Stores the label under "com.WellaLin.VC_TEMP" in the default preferences; commit writes it
	 * before returning.
	 */
	public void setCallThrough(Context context, String number) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("com.WellaLin.VC_TEMP", number);
		editor.commit();
	}
	/**
	 * Returns null when no label has been saved yet.
	 */
	public String  getCallThrough(Context context) {  
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String number = pref.getString("com.WellaLin.VC_TEMP", null);
		Log.e("final_number12356790===>",""+number);
		return number;
	}

}
