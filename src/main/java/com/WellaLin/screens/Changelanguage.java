/*
 * Lets the user choose the app language and save it to the profile. init shows the stored language
 * code as a name. The dialog maps a picked name back to a code in lang. Done sends lang through
 * UpdateProfile. On success, UpdateProfile stores the code locally and restarts into SipHome, or
 * into LandingScreen when isInfo is true. UpdateProfile is static and gets its activity and
 * progress bar as parameters, so it reads no instance state.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaLin.R;
import com.WellaLin.ui.LandingScreen;
import com.WellaLin.ui.SipHome;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class Changelanguage extends Activity implements View.OnClickListener{

	Button fblogin;
	TextView headerview;
	ProgressBar progressBar; 
	Button continebtn;
	boolean isMore = false;
	Context context = this;
	TextView txtviewdialog;
	/**
	 * The current language code: the stored value at first, then replaced by dialog picks. Done
	 * sends nothing while it is null.
	 */
	String lang = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_language);
		init();
	}
	void init(){
		progressBar = (ProgressBar)findViewById(R.id.Progress);
		headerview= (TextView)findViewById(R.id.header_text);
		txtviewdialog = (TextView) findViewById(R.id.languageview);
		continebtn = (Button) findViewById(R.id.done_app);

		Utils.setFontStyle(this,txtviewdialog);
		Utils.setFontStyle(this,continebtn);
		
		
		txtviewdialog.setOnClickListener(this);
		findViewById(R.id.done_app).setOnClickListener(this);

		findViewById(R.id.clear_button).setOnClickListener(this);
		
		lang = Utils.getSelectLanguage(context);
		String language = "";

		// The label stays "English" when no code is stored. A stored code outside the list leaves
		// language empty, so the label is blanked.
		txtviewdialog.setText("English");
		if(lang!=null){
			if(lang.equalsIgnoreCase("en")){
				language="English";
			}else if(lang.equalsIgnoreCase("ar")){
				language="Arabic";
			}else if(lang.equalsIgnoreCase("zh_cn")){
				language="Chinese";
			}else if(lang.equalsIgnoreCase("fr")){
				language="French";
			}else if(lang.equalsIgnoreCase("es")){
				language="Spanish";
			}else if(lang.equalsIgnoreCase("nl")){
				language="Dutch";
			}else if(lang.equalsIgnoreCase("pt")){
				language="Portuguese";
			}
			if(language.equalsIgnoreCase("english")){
				language = "English";
			}
		
				txtviewdialog.setText(language);
		}
	
	}
	@Override
	protected void onStart() {
		super.onStart();
		// When the "ismore" extra is true, the header shows the change-language title used for the
		// More entry.
		isMore = getIntent().getBooleanExtra("ismore", false);

		if(headerview!=null && isMore){//Set header text
			headerview.setText(R.string.more_changelanguage);
		}
	}
	@Override
	public void onClick(View v) {

		int viewID = v.getId();	
		switch (viewID) {
		case R.id.clear_button:
			finish();
			break;
		case R.id.languageview:
				alertlanguageDialog();
			break;
		case R.id.done_app:
			// Done needs a network and a non-null lang. Without a network an error message is
			// shown; with a null lang nothing happens.
			if(Utils.isNetworkAvailable(this)){
				if(lang!=null){
					UpdateProfile(this, lang, false, progressBar);
				}
			}else{
				Utils.showInternetErrorMessage(this);
			}
			break;
		default:
			break;
		}
	}
	void alertlanguageDialog(){
		// Display names in dialog order. The clicked position indexes this array, and each name
		// maps to a code: "Chinese" becomes "zh_cn", "English" becomes "en".
		final String option[] = {"Arabic","Chinese","English","French","Spanish","Dutch","Portuguese"};

		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn=(Button)dialog.findViewById(R.id.btn_cancel);
		Utils.setFontStyle(Changelanguage.this, cancelbtn);

		ListView listview = (ListView)dialog.findViewById(R.id.list);
		listview.setAdapter(new ArrayAdapter<String>(context, R.layout.custom_alert_textview, option));
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				dialog.cancel();			
			}
		});
		dialog.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The finally block closes the dialog and shows the picked name even if no branch
				// matched.
				try {
					if(option[position].equalsIgnoreCase("Arabic")){
						lang = "ar";
					}else if(option[position].equalsIgnoreCase("Chinese")){
						lang = "zh_cn";
					}else if(option[position].equalsIgnoreCase("English")){
						lang = "en"; 
					}else if(option[position].equalsIgnoreCase("French")){
						lang = "fr"; 

					}else if(option[position].equalsIgnoreCase("Spanish")){
						lang = "es"; 

					}else if(option[position].equalsIgnoreCase("Dutch")){
						lang = "nl"; 

					}
					else if(option[position].equalsIgnoreCase("Portuguese")){
						lang = "pt"; 

					}
				}catch (Exception c) {

				}finally{
					dialog.cancel();
					txtviewdialog.setText(option[position]);
				}

			}
		});
	}

	/**
	 * Posts the key, SIP user, Settings.PASSWORD and the language code. The progress bar is
	 * started before the request and stopped afterwards.
	 */
	public static final void UpdateProfile(final Activity context,final String language,final boolean isInfo,final ProgressBar progressBar){
		Settings.mAsynTask = new AsyncTask<String, Void,String>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					Map<String, Object> hashmap = new HashMap<String,Object>();
					hashmap.put("key",Encrypkey.myProfileinfoKey());
					hashmap.put("username",Settings.SIP_USER_ID);
					hashmap.put("passwd",Settings.PASSWORD);

					hashmap.put("language",language);
					Utils.e("****WG**","send events are >>>" + hashmap.keySet());
					result = Utils.RunAPI("https://www.voip-provider.example/switch5/API-JSON/update_profile.php", hashmap);
				}catch (Exception e) {
					result = null;
				}
				return result;
			}
			@Override
			protected void  onCancelled() {
				super.onCancelled();
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// setUpdateProfile yields "message@@status". For example, "Updated@@1" means
					// success: it toasts "Updated" and saves the code. Any other status shows the
					// message in a dialog, and null shows the request-failed message.
					String mResult = JsonHelper.setUpdateProfile(result,context);
					if( mResult != null ){
						String [] responses = mResult.split("@@");
						if(responses[1].equalsIgnoreCase("1")){
							String message = responses[0];
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							Utils.setSelectLanguage(language, context);
							// With isInfo true it starts LandingScreen in a cleared task and
							// returns without finishing the caller. Otherwise it opens SipHome
							// with the MORE action in a cleared task and finishes the caller.
							if(isInfo){
								Intent intent = new Intent(context,LandingScreen.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								context.startActivity(intent);
								
								return;
							}
							Intent intent = new Intent(context,SipHome.class);
							intent.setAction("com.WellaLin.phone.action.MORE");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(intent);
							context.finish();
						}else{
							Utils.showOkDialog(responses[0].trim(), context);
						}	
					}else{
						Utils.showRequestFailedMessage(context);
					}
				}catch (Exception e) {
				}finally{
					// This runs on every path, including the early return and any exception: the
					// progress bar stops and the shared task slot is freed.
					Utils.stopProgressBar(progressBar);
					Settings.mAsynTask = null;
				}
			}	
		};
		Utils.runonAsynTask();
	}
}
