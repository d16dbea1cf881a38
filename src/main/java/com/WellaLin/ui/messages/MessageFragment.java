/*
 * Shows one number's messages from MessageStore through MessageAdapter, and reloads them whenever
 * MessageStore.CHANGED is notified. The number comes from the arguments MessageActivity copies
 * from its intent. Deleting removes the stored messages at the dates the adapter collected in
 * checkDate, then reloads.
 */
package com.WellaLin.ui.messages;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.WellaLin.R;
import com.WellaLin.db.MessageStore;
import com.actionbarsherlock.app.SherlockListFragment;

/**
 * The chat page of one number: its stored messages, drawn by MessageAdapter. "Select" shows the
 * check boxes and the Delete control, which deletes the checked messages.
 */
public class MessageFragment extends SherlockListFragment implements View.OnClickListener {

	/** Visible while messages are being chosen; shows "Delete (n)". */
	public static TextView Delete;

	String number;
	MessageAdapter adapter;
	MessageStore store;

	/**
	 * Bound to the main looper so reload runs on the UI thread, where the list may be touched.
	 */
	final ContentObserver changes = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_page, container, false);
		number = getArguments().getString(MessageActivity.NUMBER);
		((TextView) view.findViewById(R.id.info)).setText(number);
		Delete = (TextView) view.findViewById(R.id.delete);
		Delete.setOnClickListener(this);
		view.findViewById(R.id.select).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		store = MessageStore.getInstance(getActivity());
		adapter = new MessageAdapter(getActivity(), store.messagesOf(number));
		setListAdapter(adapter);
		// Registered only after the adapter exists, since every change calls reload on it.
		getActivity().getContentResolver().registerContentObserver(MessageStore.CHANGED, false, changes);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getContentResolver().unregisterContentObserver(changes);
		adapter.changeCursor(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.select) {
			adapter.intialArr();
			Delete.setText(getString(R.string.delete_count, 0));
			// Each tap on Select toggles Delete on or off and resets its count to 0.
			Delete.setVisibility(Delete.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			// Every message of this number sent at a checked date is deleted, so two messages that
			// share a date are deleted together.
			store.delete(number, adapter.checkDate);
			Delete.setVisibility(View.GONE);
			adapter.intialArr();
			reload();
		}
	}

	/** Reads the messages again and keeps the list at the row last toggled. */
	void reload() {
		adapter.changeCursor(store.messagesOf(number));
		// A negative target leaves the list where it is.
		if (MessageAdapter.targetPosition >= 0)
			getListView().setSelection(MessageAdapter.targetPosition);
	}
}
