/*
 * Keeps chat messages in one SQLite table, shared through a single lazily created instance.
 * MessageFragment reads a number's conversation with messagesOf, deletes by date and reloads when
 * CHANGED is notified. SipMessage reads the same columns by name.
 */
package com.WellaLin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** The chat messages that the SIP service delivers and sends, one table. */
public class MessageStore extends SQLiteOpenHelper {

	public static final String TABLE = "messages";
	/** Observers of this address are told when a message changes. */
	public static final Uri CHANGED = Uri.parse("content://com.WellaLin.messages");

	private static MessageStore instance;

	private MessageStore(Context context) {
		super(context, "messages.db", null, 1);
	}

	/**
	 * Synchronized so two threads can never create two helpers. Using the application context
	 * keeps no activity alive.
	 */
	public static synchronized MessageStore getInstance(Context context) {
		if (instance == null)
			instance = new MessageStore(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_number TEXT,"
				+ " sender TEXT, full_sender TEXT, body TEXT, mime_type TEXT, type INTEGER, status INTEGER,"
				+ " date INTEGER, error TEXT, unique_id TEXT, translate TEXT,"
				+ " translate_state INTEGER DEFAULT 0, group_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(ContentValues message) {
		// Returns the new row id, or -1 when SQLite rejects the insert.
		return getWritableDatabase().insert(TABLE, null, message);
	}

	/** The conversation with one number, oldest first. */
	public Cursor messagesOf(String number) {
		return getReadableDatabase().query(TABLE, null, "remote_number = ?", new String[] { number },
				null, null, "date ASC");
	}

	public void setTranslateState(String uniqueId, int state) {
		ContentValues values = new ContentValues();
		values.put("translate_state", state);
		// Updates every row that carries this unique_id, not just one.
		getWritableDatabase().update(TABLE, values, "unique_id = ?", new String[] { uniqueId });
	}

	/** Deletes the number's messages sent at the given times. */
	public void delete(String number, Iterable<String> dates) {
		// Runs one DELETE per date, and a date matches every message of the number stored at that
		// exact time. An empty iterable deletes nothing.
		for (String date : dates)
			getWritableDatabase().delete(TABLE, "remote_number = ? AND date = ?", new String[] { number, date });
	}
}
