/*
 * Keeps the device's phone contacts in the static AllNGNContact list and answers lookups by
 * number. Task starts Contacttask, whose thread calls load and then ContactClient.sortNumbers.
 * Lookups compare numbers in digits form, so differently written copies of one number match. Until
 * the first load finishes, AllNGNContact is null and the lookups return null.
 */
package com.WellaLin.Contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.WellaLin.api.SipUri;
import com.WellaLin.models.CallerInfo;
import com.WellaLin.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device's contacts, loaded off the UI thread, and the lookups by number. */
public class NGNContacts {

	/**
	 * Broadcast after every load, whether or not the server check ran or succeeded.
	 */
	public static final String UPDATE_ACTION = "com.WellaLinAPP.update_contacts";

	public static List<NgnContact> AllNGNContact = null;

	/**
	 * Loads the contacts in the background, with the server's check of app users once the user
	 * allowed it, then broadcasts UPDATE_ACTION.
	 */
	public static void Task(Context context) {
		new Contacttask(context).Starttask(Utils.isGetApiContact(context));
	}

	static void load(Context context) {
		// Each phone row holds one number, and rows are grouped by contact id in first-seen order.
		// For example, rows (7, Ann, 111) and (7, Ann, 222) make one contact with numbers [111,
		// 222], whose name and photo come from its first row.
		Map<Long, NgnContact> contacts = new LinkedHashMap<Long, NgnContact>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] {
				Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				NgnContact contact = contacts.get(id);
				if (contact == null) {
					contact = new NgnContact(id, cursor.getString(1), cursor.getString(3));
					contacts.put(id, contact);
				}
				contact.numbers.add(cursor.getString(2));
			}
			cursor.close();
		}
		// Set even when the query returns no cursor, so after a load the list is empty rather than
		// null.
		AllNGNContact = new ArrayList<NgnContact>(contacts.values());
	}

	/** The digits of a number, the form in which the server's contact check names app users. */
	public static String digits(String number) {
		return Utils.getNormalizedNumber(number).replace("+", "");
	}

	/** The contact with this number, in any written form of it. */
	public static NgnContact getContactbyNumber(String number) {
		String wanted = digits(number);
		if (AllNGNContact == null || wanted.length() == 0)
			return null;
		// Returns the first contact with a matching number. It returns null when nothing is loaded
		// or the number's digits form is empty.
		for (NgnContact contact : AllNGNContact) {
			for (String own : contact.numbers) {
				if (digits(own).equals(wanted))
					return contact;
			}
		}
		return null;
	}

	public static NgnContact getfromALLNgnContact(String number) {
		return getContactbyNumber(number);
	}

	/** The app user with this number or sip: URI; null for others. */
	public static NgnContact getNgnContact(String number) {
		String simple = SipUri.getDisplayedSimpleContact(number);
		// Only addresses that Utils.isSipNumber accepts are looked up; any other address gives
		// null without a scan.
		return Utils.isSipNumber(simple) ? getContactbyNumber(simple) : null;
	}

	public static CallerInfo getContactName(String number, Context context) {
		NgnContact contact = getContactbyNumber(SipUri.getDisplayedSimpleContact(number));
		if (contact == null)
			return null;
		CallerInfo info = new CallerInfo();
		info.name = contact.getmDisplayName();
		info.contactExists = true;
		info.personId = contact.getId();
		// Points at the contact's row in the contacts provider, e.g. id 42 gives .../contacts/42.
		info.contactContentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
		return info;
	}
}
