/*
 * Carries a found contact's name, provider URI and id. getCallerInfoForSelf first loads the stored
 * login so SIP_USER_ID is set, then points at the device owner's profile. For self, contactExists
 * stays false and personId stays 0.
 */
package com.WellaLin.models;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

/** A contact found for a number. */
public class CallerInfo {

	public String name;
	public boolean contactExists;
	public Uri contactContentUri;
	public long personId;

	/** The signed-in user, as the device's own profile. */
	public static CallerInfo getCallerInfoForSelf(Context context) {
		Utils.getLoginCredentials(context);
		CallerInfo self = new CallerInfo();
		self.name = Settings.SIP_USER_ID;
		self.contactContentUri = ContactsContract.Profile.CONTENT_URI;
		return self;
	}
}
