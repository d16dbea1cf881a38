/*
 * Turns the server's reply text into results for the screens. read parses the text, isSuccess
 * checks the status, and rows converts the list into maps of fields. The list methods store their
 * rows in the static MyArray fields and return "success"; otherwise they return the server's
 * message.
 */
package com.WellaLin.utils.json;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the server's replies: {"status": "success" or "error", "message": text, "code": number,
 * "list": [objects]}. Each method returns null when the reply cannot be read.
 */
public class JsonHelper {

	private static JSONObject read(String reply) {
		try {
			// Null text and malformed JSON both give null, which every public method passes on.
			return reply == null ? null : new JSONObject(reply);
		} catch (JSONException e) {
			return null;
		}
	}

	private static boolean isSuccess(JSONObject reply) {
		// The comparison ignores case; a missing status reads as empty and so counts as failure.
		return "success".equalsIgnoreCase(reply.optString("status"));
	}

	/** The reply's list, each object as a map of its fields. */
	private static List<HashMap<String, Object>> rows(JSONObject reply) throws JSONException {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// A missing or non-array list gives an empty result, not null.
		JSONArray list = reply.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			// An element that is not an object throws JSONException, which the callers turn into
			// null.
			JSONObject item = list.getJSONObject(i);
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (Iterator<String> keys = item.keys(); keys.hasNext();) {
				String key = keys.next();
				row.put(key, item.get(key));
			}
			rows.add(row);
		}
		return rows;
	}

	/** The server's answer to a voucher: the new balance or why it was refused. */
	public static String getVoucher(String result) {
		JSONObject reply = read(result);
		// Returns the message whatever the status, so a success and a refusal both come back as
		// text.
		return reply == null ? null : reply.optString("message");
	}

	/** Fills MyArray.Blocklist with name, number and contactid. */
	public static String getBlockUserlist(String result, Context context) {
		JSONObject reply = read(result);
		if (reply == null)
			return null;
		if (!isSuccess(reply))
			return reply.optString("message");
		try {
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (HashMap<String, Object> row : rows(reply)) {
				HashMap<String, String> entry = new HashMap<String, String>();
				// A missing field becomes the text "null" through String.valueOf.
				entry.put("name", String.valueOf(row.get("name")));
				entry.put("number", String.valueOf(row.get("number")));
				entry.put("contactid", String.valueOf(row.get("contactid")));
				list.add(entry);
			}
			// The whole list is replaced, and only after every row has converted.
			MyArray.Blocklist = list;
			return "success";
		} catch (JSONException e) {
			return null;
		}
	}

	/** "message@@code"; code 1 means done. */
	public static String setUpdateProfile(String result, Context context) {
		JSONObject reply = read(result);
		// A missing message or code reads as an empty string; {"message":"Saved","code":1} gives
		// "Saved@@1".
		return reply == null ? null : reply.optString("message") + "@@" + reply.optString("code");
	}

	/** "success", or the server's message. */
	public static String setUpdateProfileStatus(String result, Context context) {
		JSONObject reply = read(result);
		if (reply == null)
			return null;
		return isSuccess(reply) ? "success" : reply.optString("message");
	}

	/** Fills MyArray.countryList with CountryID, CountryName and Alpha2Code. */
	public static String getDIDCountrylist(String result) {
		List<HashMap<String, Object>> list = readList(result);
		// An error or unreadable reply leaves the previous list in place.
		if (list != null)
			MyArray.countryList = list;
		return message(result, list);
	}

	/** Fills MyArray.stateList with CityID, CityName, CityPrefix and the three costs. */
	public static String getDIDStatelist(String result) {
		List<HashMap<String, Object>> list = readList(result);
		if (list != null)
			MyArray.stateList = list;
		return message(result, list);
	}

	/** "success@message" for a bought number, else the server's message. */
	public static String getDIDDetails(String result) {
		JSONObject reply = read(result);
		if (reply == null)
			return null;
		// A successful reply with message "Number bought" gives "success@Number bought".
		return isSuccess(reply) ? "success@" + reply.optString("message") : reply.optString("message");
	}

	/** Fills MyArray.DID_historylist; each entry's ID is its position. */
	public static String getDIDHistorylist(String result) {
		List<HashMap<String, Object>> list = readList(result);
		if (list != null) {
			for (int i = 0; i < list.size(); i++)
				list.get(i).put("ID", Integer.valueOf(i));
			MyArray.DID_historylist = list;
		}
		return message(result, list);
	}

	/** Fills MyArray.mislineousList with Destnumber, SentDate and Charge. */
	public static String getSMSlist(String result, Context context) {
		List<HashMap<String, Object>> list = readList(result);
		if (list != null)
			MyArray.mislineousList = list;
		return message(result, list);
	}

	/** The list of a successful reply; null for an error or unreadable reply. */
	private static List<HashMap<String, Object>> readList(String result) {
		JSONObject reply = read(result);
		try {
			// A successful reply with an empty list still gives an empty list, which message
			// reports as success.
			return reply != null && isSuccess(reply) ? rows(reply) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	private static String message(String result, List<HashMap<String, Object>> list) {
		if (list != null)
			return "success";
		// The text is parsed again here to get the message; a reply with a success status whose
		// list failed to convert also ends up here and returns its message.
		JSONObject reply = read(result);
		return reply == null ? null : reply.optString("message");
	}
}
