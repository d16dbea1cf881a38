/*
 * Stand-in for the PayPal payment service, which is not rebuilt here: the screen opens, takes no
 * payment and always answers unpaid.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.WellaLin.R;

/**
 * Sets the layout, writes title() into the info view and closes on the clear button.
 */
public class PayPal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_screen);
		((TextView) findViewById(R.id.info)).setText(title());
		findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Resource id of the heading text. CreditCard overrides it so the same layout serves both
	 * screens.
	 */
	int title() {
		return R.string.paypal;
	}
}
