/*
 * Reads the number and date of every call from the device call log, newest first, into the static
 * Ahistorylist and shows them as two-line rows. A tap opens VoiceCallDetailFragActivity with the
 * row's position, which indexes that same list.
 */
package com.WellaLin.screens;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** The device's call log, newest first; a row opens the call's details. */
public class CallLogModifyFragment extends SherlockListFragment {

	/** The listed calls, each with "Number" and "Date". */
	public static List<TreeMap<String, Object>> Ahistorylist = new ArrayList<TreeMap<String, Object>>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<TreeMap<String, Object>> calls = new ArrayList<TreeMap<String, Object>>();
		List<String> rows = new ArrayList<String>();
		Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE }, null, null,
				CallLog.Calls.DATE + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				TreeMap<String, Object> call = new TreeMap<String, Object>();
				call.put("Number", cursor.getString(0));
				// Formatted in 12-hour time with an AM/PM marker, e.g. 13:05 shows as 01:05 PM.
				call.put("Date", DateFormat.format("dd/MM/yy hh:mm aa", cursor.getLong(1)).toString());
				calls.add(call);
				rows.add(call.get("Number") + "\n" + call.get("Date"));
			}
			cursor.close();
		}
		// The list is swapped in only after the whole query. Because rows and calls were filled in
		// step, positions agree between them.
		Ahistorylist = calls;
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), VoiceCallDetailFragActivity.class);
		// From this screen, the extra "booln" is always false.
		intent.putExtra("booln", false);
		intent.putExtra("Position", position);
		startActivity(intent);
	}
}
