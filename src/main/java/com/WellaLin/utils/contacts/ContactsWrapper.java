/*
 * Keeps one shared instance whose findCallerInfo passes the number and context straight to
 * NGNContacts.getContactName, so callers get whatever CallerInfo that lookup returns.
 */
package com.WellaLin.utils.contacts;

import android.content.Context;

import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.models.CallerInfo;

/** Finds the contact of a number among the device's contacts. */
public class ContactsWrapper {

	private static final ContactsWrapper INSTANCE = new ContactsWrapper();

	public static ContactsWrapper getInstance() {
		return INSTANCE;
	}

	/** The contact with this number, or null when no contact has it. */
	public CallerInfo findCallerInfo(Context context, String number) {
		return NGNContacts.getContactName(number, context);
	}
}
