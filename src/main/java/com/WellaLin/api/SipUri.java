/*
 * Reduces a SIP address to its user part for display and for contact lookups.
 */
package com.WellaLin.api;

/** Addresses of the SIP service. */
public class SipUri {

	/** The user part of an address: "\"Ann\" <sip:4477@host>" gives "4477"; a number stays. */
	public static String getDisplayedSimpleContact(String uri) {
		if (uri == null)
			return "";
		String simple = uri.trim();
		// Only the first "sip:" counts, and anything before it is dropped. A null address gives an
		// empty string.
		int start = simple.indexOf("sip:");
		if (start >= 0)
			simple = simple.substring(start + 4);
		int end = simple.indexOf('@');
		if (end >= 0)
			simple = simple.substring(0, end);
		return simple.replace(">", "");
	}
}
