/*
 * Static holders that stay null until the first successful reply, after which JsonHelper replaces
 * each list whole.
 */
package com.WellaLin.utils.json;

import java.util.HashMap;
import java.util.List;

/** The lists that JsonHelper fills from the server's replies and the screens show. */
public class MyArray {

	public static List<HashMap<String, String>> Blocklist = null;
	public static List<HashMap<String, Object>> countryList = null;
	public static List<HashMap<String, Object>> stateList = null;
	public static List<HashMap<String, Object>> DID_historylist = null;
	public static List<HashMap<String, Object>> mislineousList = null;
}
