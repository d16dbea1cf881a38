/*
 * Lets the user buy a phone number in three steps: pick a country, pick an area in it, then
 * confirm the purchase. Each step runs one background request that posts the stored key and SIP
 * credentials. The request is stored in the shared Settings.mAsynTask slot, started by
 * Utils.runonAsynTask, and the slot is cleared when it finishes. Country and area rows are read
 * from MyArray.countryList and MyArray.stateList. The chosen area's fields are copied into static
 * Settings values, and the purchase request sends those values. The view-hiding helpers keep only
 * the current step's controls visible.
 */
package com.WellaLin.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.json.ConstVariable;
import com.WellaLin.utils.json.JsonHelper;
import com.WellaLin.utils.json.MyArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the listener interfaces declared here, init registers only the click listener, on the two
 * buttons, the purchase button and the back view.
 */
public class BuyNumbers extends Activity implements AdapterView.OnItemSelectedListener,View.OnClickListener,View.OnTouchListener, ConstVariable{

	TextView txt_title,statetop_text,didtop_text,country_text,didtop_next_text,backButton;
	private LinearLayout flagcountry,mProgress,ratepor;
	ImageView flag,adddid;
	Button spinnerCountry,spinnerState,purchase;

	ListView listView;
	DidCountryAdapter spinnerAdapter;
	Intent intent = null;

	TextView norecordview,setup_cost,monthly_cost,total_cost;

	private boolean visiblity;

	Dialog dialog;

	/**
	 * Starts true so that onStart fetches countries; elseGoneCountry sets it false once a country
	 * is picked, so later onStart calls no longer refetch the list or show the country button
	 * again.
	 */
	boolean forwardEx = true;

	/**
	 * countryID is taken from the picked country row and sent by getDidStateAPI.
	 */
	String countryID,forward1,slecetedNumber,forward2;
	public static final String COUNTRY_ID = "country";
	public static final String FLAG_ID = "flag";
	public static final String ID_KEY = "ID";
	public static final String DID_ID1 = "did_1";
	public static final String DID_ID2 = "did_2";
	/**
	 * Index of the picked country in MyArray.countryList; getClickedState reads the country name
	 * from this row, so a country must be picked before an area.
	 */
	int mposition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_did_number);
		spinnerCountry = (Button)findViewById(R.id.spinner_country);
		spinnerState = (Button)findViewById(R.id.spinnerState);

		flag = (ImageView)findViewById(R.id.flag);
		backButton = (TextView)findViewById(R.id.clear_button);
		setup_cost = (TextView)findViewById(R.id.setup_cost);
		monthly_cost = (TextView)findViewById(R.id.monthly_cost);
		total_cost = (TextView)findViewById(R.id.total_cost);
		purchase = (Button)findViewById(R.id.purchase);
		mProgress = (LinearLayout)findViewById(R.id.progressbar);
		ratepor = (LinearLayout)findViewById(R.id.ratepor);

		listView = (ListView)findViewById(R.id.list);

		norecordview = (TextView)findViewById(R.id.no_record);

		Utils.isNetworkAvailable(this);
		init();
	}

	private void init(){

		spinnerCountry.setOnClickListener(this);
		purchase.setOnClickListener(this);
		spinnerState.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.e("TestResume", "Ok");
	}

	@Override
	public void onStart() {
		super.onStart();

		if (forwardEx){
			getDidCountryAPI();
		}
		Utils.e("Onstart", "Ok");


	}

	/**
	 * Builds a fresh adapter over the given list each time a popup opens, so the popup shows the
	 * latest fetched rows. On a null list the previous adapter is kept. Mode "state" renders area
	 * rows and any other value renders country rows.
	 */
	void setSpinner(List<HashMap<String, Object>> mylist,String mode){
		if(mylist!=null){
			spinnerAdapter = new DidCountryAdapter(this,mylist,mode);
		}
	}
	/**
	 * Fetches the country list. The background step turns any exception into null. onPostExecute
	 * maps the parsed result: "success" reveals the country button, any other text is shown in an
	 * OK dialog, and null shows the request-failed message.
	 */
	void getDidCountryAPI(){
		Settings.mAsynTask = new AsyncTask<String, Void, String>(){

			@Override
			protected void onPreExecute() {
				mProgress.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try{
					Map<String, Object> loginMap = new HashMap<String, Object>();
					loginMap.put("key",Encrypkey.myProfileinfoKey());
					loginMap.put("username",Settings.SIP_USER_ID);
					loginMap.put("passwd",Settings.SIP_USER_PASSWORD);

					Utils.e("https://www.voip-provider.example/switch5/API-JSON/did_countries_didww.php","NAMEVALUE of cOUNTRY --- "+loginMap.keySet());
					String res = Utils.RunAPI("https://www.voip-provider.example/switch5/API-JSON/did_countries_didww.php", loginMap);
					Utils.e("","result of history --- "+res);

					result = JsonHelper.getDIDCountrylist(res);
					Utils.e("","Result of history --- "+result);
				}catch (Exception e) {
					result = null;
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {

				mProgress.setVisibility(View.GONE);
				super.onPostExecute(result);
				if(result!=null){
					if(result.equalsIgnoreCase("success")){
						spinnerCountry.setVisibility(View.VISIBLE);
					}else{
						Utils.showOkDialog(result, BuyNumbers.this);
					}
				}else{
					Utils.showRequestFailedMessage(BuyNumbers.this);
				}

				// Frees the shared slot so the next request can be registered there.
				Settings.mAsynTask = null;
			}
		};
		// The task is only created above; it runs when Utils.runonAsynTask picks it up from
		// Settings.mAsynTask.
		Utils.runonAsynTask();

	}
	/**
	 * Shows spinnerAdapter, which onClick builds just before, in a cancelable dialog without a
	 * title. Row positions match MyArray.countryList because the adapter wraps that same list. A
	 * tap closes the dialog after handing the position to getClickedCountry.
	 */
	public void countryPopUp(Context mcontext) {

		dialog = new Dialog(mcontext);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_list_pages);

		ListView listv = (ListView) dialog.findViewById(R.id.list);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);

		listv.setAdapter(spinnerAdapter);
		Log.e("CCCCCCC", "CCCCC");

		
		listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				getClickedCountry(position);
				dialog.cancel();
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

	/**
	 * Same dialog as countryPopUp but for areas; it replaces the shared dialog field, and a tap
	 * goes to getClickedState with a position into MyArray.stateList.
	 */
	public void statePopUp(Context mcontext) {

		dialog = new Dialog(mcontext);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_list_pages);

		ListView listv = (ListView) dialog.findViewById(R.id.list);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);

		listv.setAdapter(spinnerAdapter);
		
		

		
		listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				getClickedState(position);
				dialog.cancel();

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
	/**
	 * mposition and countryID must be set before getDidStateAPI starts, because its background
	 * step reads countryID. elseGoneCountry then clears the area, cost and purchase controls. The
	 * area button reappears only when the area fetch returns "success".
	 */
	private void getClickedCountry(int position){
		mposition = position;
		countryID = MyArray.countryList.get(position).get("CountryID").toString().trim();

		getDidStateAPI();
		elseGoneCountry();
	}
	/**
	 * Copies CityID, CityName, CityPrefix and the country name into static Settings fields, which
	 * getDidAvailableAPI later sends. The three cost texts are shown exactly as the row holds
	 * them, trimmed.
	 */
	private void getClickedState(int position) {

		HashMap<String, Object> map = MyArray.stateList.get(position);
		HashMap<String, Object> country = MyArray.countryList.get(mposition);

		Settings.CITYID = map.get("CityID").toString().trim();
		Settings.CITYNAME = map.get("CityName").toString().trim();
		Settings.COUNTRYNAME= country.get("CountryName").toString().trim();
		Settings.CITYPREFIX = map.get("CityPrefix").toString().trim();
		setup_cost.setText(map.get("SetupCost").toString().trim());
		monthly_cost.setText(map.get("MonthlyCost").toString().trim());
		total_cost.setText(map.get("TotalCost").toString().trim());
		
		elseGoneState();
	}

	/**
	 * One adapter renders both lists: in "state" mode a row shows CityName with its flag image
	 * hidden; otherwise it shows CountryName with a flag.
	 */
	class DidCountryAdapter extends BaseAdapter{

		List<HashMap<String, Object>> Alist;
		Context context;
		LayoutInflater inflater;

		TextView C_name;
		ImageView C_image;
		String mode;

		public DidCountryAdapter(Context mcontext,List<HashMap<String, Object>> list,String mmode){
			context = mcontext;
			mode = mmode;
			Alist = list;
			Log.e("AAAAA", "AAAAA");
			Log.e("AAAAA", ""+Alist);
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

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView( int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when the list gives no recycled view; recycled rows get
			// their text and image set again below.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.country_spinner_adapter_new, null);
			}
			C_name = (TextView)convertView.findViewById(R.id.spinner_country_Name);
			C_image = (ImageView)convertView.findViewById(R.id.spinner_countryImage);

			HashMap<String, Object> map = Alist.get(position);
			Utils.e("Map Adapter", ""+map);
			if(mode.equalsIgnoreCase("state")){

				C_image.setVisibility(View.GONE);
				C_name.setText(map.get("CityName").toString().trim());
				Log.e("AAAAA", "AAAAA");
			}else{
				Log.e("AAAAA", "AAAAA");
				// The flag drawable is found by name from the lowercased Alpha2Code, e.g. "FR"
				// looks up drawable "fr". getIdentifier returns 0 when no drawable has that name.
				int img=context.getResources().getIdentifier(context.getPackageName()+":drawable/"+map.get("Alpha2Code").toString().trim().toLowerCase(),null,null);
				C_image.setImageResource(img);
				C_name.setText(map.get("CountryName").toString().trim());
			}

			
			// Every row, in either mode, gets a white background, the app font and dark blue text.
			convertView.setBackgroundColor(Color.WHITE);
			Utils.setFontStyle(context, C_name);
			C_name.setTextColor(context.getResources().getColor(R.color.dark_blue));
			return convertView;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}



	/**
	 * The country and area buttons rebuild the adapter from the matching MyArray list before
	 * opening their popup. Purchase sends the Settings values stored by getClickedState. The back
	 * view closes the screen.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.spinner_country){
			setSpinner(MyArray.countryList, "country");
			countryPopUp(this);
		}else if(v.getId()==R.id.spinnerState){
			setSpinner(MyArray.stateList, "state");
			statePopUp(this);
		}else if (v.getId()==R.id.purchase){
			getDidAvailableAPI();
		}else if(v.getId() == R.id.clear_button){
			finish();
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Fetches the areas of countryID. Its result handling matches getDidCountryAPI, but "success"
	 * reveals the area button instead.
	 */
	void getDidStateAPI(){
		Settings.mAsynTask = new AsyncTask<String, Void, String>(){

			@Override
			protected void onPreExecute() {
				mProgress.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try{
					Map<String, Object> loginMap = new HashMap<String, Object>();
					loginMap.put("key",Encrypkey.myProfileinfoKey());
					loginMap.put("username",Settings.SIP_USER_ID);
					loginMap.put("passwd",Settings.SIP_USER_PASSWORD);
					loginMap.put("countryID",countryID);

					Utils.e("https://www.voip-provider.example/switch5/API-JSON/did_countries_didww.php","NAMEVALUE of cOUNTRY --- "+loginMap.keySet());
					String res = Utils.RunAPI("https://www.voip-provider.example/switch5/API-JSON/did_areas_didww.php", loginMap);
					Utils.e("","result of history --- "+res);

					result = JsonHelper.getDIDStatelist(res);
				}catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				mProgress.setVisibility(View.GONE);
				super.onPostExecute(result);

				if(result!=null){
					if(result.equalsIgnoreCase("success")){
						spinnerState.setVisibility(View.VISIBLE);
					}else{
						Utils.showOkDialog(result, BuyNumbers.this);
					}
				}else{
					Utils.showRequestFailedMessage(BuyNumbers.this);
				}

				Settings.mAsynTask = null;
			}
		};
		Utils.runonAsynTask();

	}

	/**
	 * Buys a number for the area stored in Settings. The purchase button that starts it becomes
	 * visible only after elseGoneState, so an area has been picked by then.
	 */
	void getDidAvailableAPI(){
		Settings.mAsynTask = new AsyncTask<String, Void, String>(){
			@Override
			protected void onPreExecute() {
				mProgress.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try{
					Map<String, Object> loginMap = new HashMap<String, Object>();
					loginMap.put("key",Encrypkey.myProfileinfoKey());
					loginMap.put("username",Settings.SIP_USER_ID);
					loginMap.put("passwd",Settings.SIP_USER_PASSWORD);
					loginMap.put("country_name",Settings.COUNTRYNAME);
					loginMap.put("city_name",Settings.CITYNAME);
					loginMap.put("city_id",Settings.CITYID);
					loginMap.put("city_prefix",Settings.CITYPREFIX);


					Utils.e("https://www.voip-provider.example/switch5/API-JSON/buy_did_didww.php","NAMEVALUE--- "+loginMap.keySet());
					String res = Utils.RunAPI("https://www.voip-provider.example/switch5/API-JSON/buy_did_didww.php", loginMap);
					Utils.e("","result of buy DID --- "+res);

					result = JsonHelper.getDIDDetails(res);
					Utils.e("","result of history --- "+result);
				}catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				mProgress.setVisibility(View.GONE);
				super.onPostExecute(result);
				if(result!=null){
					// A reply containing "success" carries its message after an "@". For example,
					// "success@Number added" shows "Number added", and the screen then finishes.
					// Any other reply text is shown as it is.
					if(result.contains("success")) {
							Utils.showOkDialog(result.split("@")[1],BuyNumbers.this);
						finish();
					}
					else{
						Utils.showOkDialog(result,BuyNumbers.this);
					}
				}else{
					Utils.showRequestFailedMessage(BuyNumbers.this);
				}
				Settings.mAsynTask = null;
			}
		};
		Utils.runonAsynTask();
	}

	/**
	 * Resets the later steps after a country pick: it hides the area button, cost panel, purchase
	 * button and country button, blanks the costs and puts the select prompt back on the area
	 * button.
	 */
	void elseGoneCountry(){
		ratepor.setVisibility(View.GONE);
		spinnerState.setVisibility(View.GONE);
		purchase.setVisibility(View.GONE);
		setup_cost.setText("");
		monthly_cost.setText("");
		total_cost.setText("");
		spinnerCountry.setVisibility(View.GONE);
		forwardEx = false;
		spinnerState.setText(getString(R.string.select_state));
	}
	
	/**
	 * After an area pick it hides the area button and shows the cost panel and purchase button.
	 */
	void elseGoneState(){
		spinnerState.setVisibility(View.GONE);
		ratepor.setVisibility(View.VISIBLE);
		purchase.setVisibility(View.VISIBLE);
	}


}
