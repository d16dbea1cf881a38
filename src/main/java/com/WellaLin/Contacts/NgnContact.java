/*
 * Holds one contact built by NGNContacts.load: its provider contact id, name, photo URI and every
 * number in query order. ContactClient.sortNumbers sets statusCurrent, while the check flag is
 * only read and written through its accessors.
 */
package com.WellaLin.Contacts;

import java.util.ArrayList;
import java.util.List;

/** One of the device's contacts: its name, numbers and photo, and whether it uses the app. */
public class NgnContact {

	final long id;
	final String mDisplayName;
	final String imageUrl;
	final List<String> numbers = new ArrayList<String>();
	private boolean check;
	boolean statusCurrent;

	NgnContact(long id, String displayName, String imageUrl) {
		this.id = id;
		this.mDisplayName = displayName;
		// A contact without a photo gets an empty string, so getImageUrl never returns null.
		this.imageUrl = imageUrl == null ? "" : imageUrl;
	}

	public long getId() {
		return id;
	}

	public String getmDisplayName() {
		return mDisplayName;
	}

	public String getmFirstnumber() {
		return numbers.isEmpty() ? null : numbers.get(0);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/** True for a user of the app whom the server reported online. */
	public boolean getStatusCurrent() {
		return statusCurrent;
	}
}
