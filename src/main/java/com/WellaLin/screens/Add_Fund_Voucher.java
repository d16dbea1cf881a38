/*
 * Redeems a voucher PIN against the server. Submit copies the typed PIN into the shared
 * Settings.PINNUMBER and calls getAPI, which stores a new AsyncTask in Settings.mAsynTask and
 * hands it to Utils.runonAsynTask. The background step posts a key, the stored SIP credentials and
 * the PIN, and JsonHelper.getVoucher turns the reply into display text. onPostExecute shows that
 * text and closes the screen, or reports a failure on null.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaLin.R;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class Add_Fund_Voucher extends Activity{
	
	TextView back;
	EditText edit_pin;
	Button submit;
	String pin_number_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_fund_voucher);
		edit_pin=(EditText)findViewById(R.id.pin_number);
		submit=(Button)findViewById(R.id.submit);
		back=(TextView)findViewById(R.id.clear_button);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pin_number_text=edit_pin.getText().toString();
				// The background step reads the PIN from Settings rather than from task
				// parameters, so this assignment must come before getAPI.
				Settings.PINNUMBER=pin_number_text;
				getAPI();
			}
		});
		
	}
void getAPI() {
		
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(String... params) {
				String str = null;
				try {
					final Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myVoucher());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("voucher", Settings.PINNUMBER);
					// Only the key names are logged, not the credential values.
					Utils.e("","namevaluepairs of rates --- "+nameValuePairs.keySet());
					String result = Utils.RunAPI(
							"https://www.voice-service.example/switch5/API-JSON/add_fund_voucher.php",
							nameValuePairs);
					Utils.e("","result of rates --- "+result);
					str=JsonHelper.getVoucher(result);
				} catch (Exception e) {
					// Any network or parsing exception becomes null, which onPostExecute reports
					// as a failed request.
					str = null;
				}
					
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null result leaves the screen open and says the request failed; any other text
				// is shown and closes the screen.
				if(result!=null){
					Log.e("RESULT", result);
					Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
					onBackPressed();
				}else{
					Utils.showRequestFailedMessage(Add_Fund_Voucher.this);
				}
				
				// Clears the shared task slot on both outcomes once the request has finished.
				Settings.mAsynTask = null;

			
			}
		};
		Utils.runonAsynTask();
	}

}
