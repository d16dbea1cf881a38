/*
 * Copies every column of one MessageStore row into final fields, so the cursor can move on or
 * close afterwards. Columns are found by name, so they must match MessageStore's table; a missing
 * one makes getColumnIndexOrThrow throw IllegalArgumentException.
 */
package com.WellaLin.api;

import android.database.Cursor;

/** One stored chat message, read from the current row of a MessageStore cursor. */
public class SipMessage {

	/**
	 * Values of the type column: 1 for a received message, 2 for a sent one.
	 */
	public static final int MESSAGE_TYPE_INBOX = 1;
	public static final int MESSAGE_TYPE_SENT = 2;

	private final String remoteNumber, from, fullFrom, body, mimeType, error, uniqueId, translate, groupName;
	private final int type, status, translateState;
	private final long date;

	public SipMessage(Cursor c) {
		remoteNumber = c.getString(c.getColumnIndexOrThrow("remote_number"));
		from = c.getString(c.getColumnIndexOrThrow("sender"));
		fullFrom = c.getString(c.getColumnIndexOrThrow("full_sender"));
		body = c.getString(c.getColumnIndexOrThrow("body"));
		mimeType = c.getString(c.getColumnIndexOrThrow("mime_type"));
		type = c.getInt(c.getColumnIndexOrThrow("type"));
		status = c.getInt(c.getColumnIndexOrThrow("status"));
		// Read as a long. MessageStore.delete matches messages on this same column.
		date = c.getLong(c.getColumnIndexOrThrow("date"));
		error = c.getString(c.getColumnIndexOrThrow("error"));
		uniqueId = c.getString(c.getColumnIndexOrThrow("unique_id"));
		translate = c.getString(c.getColumnIndexOrThrow("translate"));
		// The table gives translate_state a default of 0, so rows stored without it read as 0.
		translateState = c.getInt(c.getColumnIndexOrThrow("translate_state"));
		groupName = c.getString(c.getColumnIndexOrThrow("group_name"));
	}

	public String getRemoteNumber() {
		return remoteNumber;
	}

	public String getFrom() {
		return from;
	}

	public String getFullFrom() {
		return fullFrom;
	}

	public String getBodyContent() {
		return body;
	}

	public String getMimeType() {
		return mimeType;
	}

	public int getType() {
		return type;
	}

	public boolean isOutgoing() {
		// Only type 2 counts as outgoing; every other value, including unknown ones, is not.
		return type == MESSAGE_TYPE_SENT;
	}

	/** 0 sent, 1 delivered, 2 recipient offline, 3 read. */
	public int getStatus() {
		return status;
	}

	public long getDate() {
		return date;
	}

	public String getErrorContent() {
		return error;
	}

	public String getUnique_id() {
		return uniqueId;
	}

	public String getTranslate() {
		return translate;
	}

	/** 0 shows the message as received, 1 its translation. */
	public int getTranslate_state() {
		return translateState;
	}

	public String getGroupName() {
		return groupName;
	}
}
