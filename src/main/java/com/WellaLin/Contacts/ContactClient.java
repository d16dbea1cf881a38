/*
 * Marks which loaded contacts use the app and collects the first number of each one that does not.
 * Contacttask fills AppUsers from the server's reply and then calls sortNumbers, which needs
 * NGNContacts.AllNGNContact to be loaded already.
 */
package com.WellaLin.Contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Which contacts use the app, as the server's contact check told, and which can be invited. */
public class ContactClient {

	/** Numbers (digits only) of the app's users, with whether each is online. */
	public static final Map<String, Boolean> AppUsers = new HashMap<String, Boolean>();

	/** The first numbers of the contacts that do not use the app. */
	public static List<String> NonCliectNumber = null;

	static void sortNumbers() {
		List<String> others = new ArrayList<String>();
		for (NgnContact contact : NGNContacts.AllNGNContact) {
			boolean user = false;
			for (String number : contact.numbers) {
				Boolean online = AppUsers.get(NGNContacts.digits(number));
				if (online != null) {
					user = true;
					// When several numbers match, the last one's online flag wins. A contact with
					// no matching number keeps whatever flag it had before.
					contact.statusCurrent = online;
				}
			}
			if (!user && contact.getmFirstnumber() != null)
				others.add(contact.getmFirstnumber());
		}
		NonCliectNumber = others;
	}
}
