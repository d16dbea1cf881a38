/*
 * Shows a screen with two payment choices and a back control: each choice button starts the PayPal
 * or CreditCard screen, and back finishes this one. onCreate hides the title, inflates the layout,
 * then runs init before listener, since listener attaches handlers to the views init looks up.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.WellaLin.R;

public class AddCredit extends Activity {

	Button paypalbutton, creditcardbutton;
	private TextView backbtn;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcredit);
		init();
		listener();
	}
	void init()
	{
		paypalbutton=(Button)findViewById(R.id.paypal);
		creditcardbutton=(Button)findViewById(R.id.credit_card);
		backbtn = (TextView) findViewById(R.id.clear_button);
	}
	void listener()
	{
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddCredit.this.finish();
			}
		});
		paypalbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent = new Intent(AddCredit.this, PayPal.class);
				// REORDER_TO_FRONT brings an already running instance of that screen forward
				// instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				intent = null;
			}
		});
		creditcardbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				intent = new Intent(AddCredit.this, CreditCard.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				intent = null;
			}
		});

	}

}
