/*
 * Serves one fixed list of rows to every query on the authority it is registered under, ignoring
 * the URI, selection and sort order. It keeps the last cursor it returned so tests can check that
 * the caller closed it; inserts, updates and deletes change nothing.
 */
package com.WellaLin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host's contacts or call log provider: answers every query with its rows. */
public class FakeProvider extends ContentProvider {

	/**
	 * Package-visible so tests can add or remove rows after registering; each query reads the list
	 * as it is at that moment.
	 */
	final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	/**
	 * The most recent cursor returned by query; ServerScreensTest checks that it has been closed.
	 */
	Cursor last;

	/** Registers a provider for the authority and returns it for adding rows. */
	static FakeProvider register(String authority) {
		return Robolectric.setupContentProvider(FakeProvider.class, authority);
	}

	/** Adds a row of alternating column names and values. */
	FakeProvider row(Object... columnsAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		// Arguments must come in name and value pairs with String names; an odd count throws when
		// the missing value is read.
		for (int i = 0; i < columnsAndValues.length; i += 2)
			row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
		rows.add(row);
		return this;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// The caller's projection sets the columns and must not be null, since its length sizes
		// each row.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				values[i] = row.get(projection[i]);
			cursor.addRow(values);
		}
		return last = cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
