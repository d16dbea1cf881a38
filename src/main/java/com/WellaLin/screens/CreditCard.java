/*
 * Stand-in for the credit card payment service, which is not rebuilt here: the screen opens, takes no
 * payment and always answers unpaid.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.WellaLin.R;

public class CreditCard extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_screen);
		((TextView) findViewById(R.id.info)).setText(R.string.credit_card);
		findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
