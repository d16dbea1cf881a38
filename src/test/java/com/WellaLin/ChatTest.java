/*
 * Exercises the chat screen by writing message rows straight into MessageStore, opening
 * MessageActivity through the intent that Utils.expertChatPage starts, and asking the list adapter
 * for each row view. Each test clears the table first and stores rows with rising dates. It then
 * reads text, visibility and drawable resource ids from freshly built row views, whose positions
 * follow the order the rows were stored in.
 */
package com.WellaLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaLin.db.MessageStore;
import com.WellaLin.screens.Version_Page;
import com.WellaLin.ui.messages.MessageActivity;
import com.WellaLin.ui.messages.MessageAdapter;
import com.WellaLin.ui.messages.MessageFragment;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The chat page over messages stored as the SIP service would store them. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	static final String NUMBER = "447700900002";
	/**
	 * Image bodies are built as "ImageFile" and three more parts joined by this separator, the
	 * last part being a file name looked up in Settings.ImageFolderPath.
	 */
	static final String SEP = MessageAdapter.ImageFileSapator;
	MessageStore store;
	/**
	 * Starts a minute in the past; store advances it by one per row, so every message gets a
	 * distinct, rising date and its own unique_id.
	 */
	long time = System.currentTimeMillis() - 60000;

	@Before
	public void openStore() {
		store = MessageStore.getInstance(RuntimeEnvironment.getApplication());
		// The store is shared by the whole application, so rows left by an earlier test would
		// shift the row positions the assertions read.
		store.getWritableDatabase().delete(MessageStore.TABLE, null, null);
		// Needed because png writes into this folder, and FileOutputStream does not create missing
		// directories.
		new File(Settings.ImageFolderPath).mkdirs();
	}

	/**
	 * Type 1 rows show no status image and type 2 rows do; status 1 maps to tick_double and status
	 * 3 to tick_read, as the assertions below expect.
	 */
	void store(int type, int status, String body, String translate) {
		ContentValues m = new ContentValues();
		m.put("remote_number", NUMBER);
		m.put("sender", NUMBER);
		m.put("full_sender", "sip:" + NUMBER + "@example");
		m.put("body", body);
		m.put("type", type);
		m.put("status", status);
		m.put("date", time++);
		// Read after the increment above, so a row dated t gets the id "u" + (t + 1); it is still
		// different for every row.
		m.put("unique_id", "u" + time);
		m.put("translate", translate);
		store.insert(m);
	}

	static void png(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A 20 by 20 image; the chat is expected to show it 400 pixels wide, so the thumbnail is
		// scaled up rather than drawn at the file's own size.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	ListView openChat() {
		Activity from = Robolectric.setupActivity(Version_Page.class);
		// Started from a real activity so the intent, with whatever extras expertChatPage sets,
		// can be captured and handed to MessageActivity.
		Utils.expertChatPage(NUMBER, from);
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		// The messages fragment is added at android.R.id.content, so it is found there rather than
		// by a layout id.
		return ((MessageFragment) chat.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
	}

	static View row(ListView list, int position) {
		// Passing no convertView builds a new view on every call, so a row fetched after a click
		// shows the adapter's current state rather than the clicked view.
		return list.getAdapter().getView(position, null, list);
	}

	static int resId(View row, int id) {
		// Robolectric records which resource a drawable was loaded from, so the ticks can be
		// compared by drawable id.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void textRowsShowTheirTextAndTicks() {
		store(1, 0, "Hi :)", "");
		store(2, 1, "Hello", "");
		ListView list = openChat();
		View incoming = row(list, 0);
		// The stored ":)" comes back as a surrogate-pair emoji, so the adapter replaces emoticons
		// before it shows the text.
		assertEquals("Hi \uD83D\uDE42", ((TextView) incoming.findViewById(R.id.text_view)).getText().toString());
		assertEquals(View.GONE, incoming.findViewById(R.id.statusImage).getVisibility());
		View outgoing = row(list, 1);
		assertEquals("Hello", ((TextView) outgoing.findViewById(R.id.text_view)).getText().toString());
		assertEquals(R.drawable.tick_double, resId(outgoing, R.id.statusImage));
	}

	@Test
	public void imagesInTheFolderShowAndNamesOutsideAreRefused() throws Exception {
		png(new File(Settings.ImageFolderPath, "photo.png"));
		// Written one level above the image folder, so only a body naming "../" could reach it.
		png(new File(new File(Settings.ImageFolderPath).getParentFile(), "outside.png"));
		store(2, 3, "ImageFile" + SEP + "a" + SEP + "b" + SEP + "photo.png", "");
		store(2, 3, "ImageFile" + SEP + "a" + SEP + "b" + SEP + "../outside.png", "");
		// Has one part fewer than the others; no assertion reads its row, so it only has to not
		// stop the list from opening.
		store(2, 3, "ImageFile" + SEP + "a" + SEP + "b.png", "");
		ListView list = openChat();
		View image = row(list, 0);
		assertEquals(View.VISIBLE, image.findViewById(R.id.Chat_ImageFrame).getVisibility());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.Chat_Image)).getDrawable()).getBitmap();
		assertEquals(400, thumb.getWidth());
		assertEquals(R.drawable.tick_read, resId(image, R.id.statusImage));
		// Row 1 names a file that really exists outside the folder, so the null drawable shows
		// that the name was refused, not that the file was missing.
		assertNull(((ImageView) row(list, 1).findViewById(R.id.Chat_Image)).getDrawable());
	}

	@Test
	public void stickerShowsItsImageWithoutText() {
		// The row shows only the image made for this body, with the text view hidden.
		store(1, 0, "STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##1", "");
		View sticker = row(openChat(), 0);
		assertEquals(View.GONE, sticker.findViewById(R.id.text_view).getVisibility());
		assertTrue(((ImageView) sticker.findViewById(R.id.Chat_Image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void translationToggleSwitchesTheShownText() {
		store(1, 0, "Bonjour", "Hello");
		ListView list = openChat();
		View row = row(list, 0);
		// Shown because this row stores a translation.
		assertEquals(View.VISIBLE, row.findViewById(R.id.translationView).getVisibility());
		row.findViewById(R.id.translationView).performClick();
		// Runs anything the click queued on the main looper before the row is rebuilt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hello", ((TextView) row(list, 0).findViewById(R.id.text_view)).getText().toString());
		// Taken from a rebuilt row, so the control matches the state left by the first toggle.
		row(list, 0).findViewById(R.id.OriginalView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bonjour", ((TextView) row(list, 0).findViewById(R.id.text_view)).getText().toString());
	}

	@Test
	public void selectedMessagesAreDeleted() {
		store(1, 0, "one", "");
		store(1, 0, "two", "");
		ListView list = openChat();
		// The select control sits outside the list, so it is found from the activity's root view.
		list.getRootView().findViewById(R.id.select).performClick();
		// MessageFragment.Delete is a static view whose label counts the checked rows, starting at
		// 0 when selection begins.
		assertEquals("Delete (0)", MessageFragment.Delete.getText().toString());
		View second = row(list, 1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.checkBox).getVisibility());
		// Checks "two", the second message stored.
		second.findViewById(R.id.checkBox).performClick();
		assertEquals("Delete (1)", MessageFragment.Delete.getText().toString());
		MessageFragment.Delete.performClick();
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("one", ((TextView) row(list, 0).findViewById(R.id.text_view)).getText().toString());
		// Only "one" remains and the Delete control is hidden again, so selection mode has ended.
		assertEquals(View.GONE, MessageFragment.Delete.getVisibility());
	}
}
