/*
 * Stand-in for the credit card payment service, which is not rebuilt here: the screen opens, takes
 * no payment and always answers unpaid, as PayPal's does.
 */
package com.WellaLin.screens;

import com.WellaLin.R;

/**
 * Reuses PayPal's screen and close button unchanged; only the text in the info view differs.
 */
public class CreditCard extends PayPal {

	@Override
	int title() {
		return R.string.credit_card;
	}
}
