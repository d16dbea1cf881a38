/*
 * Ties the chat's message store, the image folder in Settings and the smiley parser together for
 * the message views.
 */
package com.WellaLin.utils;

import android.content.Context;

import com.WellaLin.db.MessageStore;
import com.WellaLin.ui.messages.MessageAdapter;

import java.io.File;

/** The chat's stored state: which text a message shows and its media files. */
public class SipChatManage {

	/** Stores whether the message shows its translation (1) or the text received (0). */
	public static void setTranslationMessage(Context context, String number, String uniqueId, int state) {
		MessageStore.getInstance(context).setTranslateState(uniqueId, state);
		// Notifying MessageStore.CHANGED lets observers of that uri reload and redraw the message
		// with its new text.
		context.getContentResolver().notifyChange(MessageStore.CHANGED, null);
	}

	/** True when the media file named in the body (its fourth field) is in the image folder. */
	public static boolean checkFilexist(String body) {
		// Fields "a", "b", "c" and " pic.jpg " check pic.jpg after trimming; with fewer than four
		// fields the result is false and the disk is never read.
		String[] fields = body.split(MessageAdapter.ImageFileSapator);
		return fields.length > 3 && new File(Settings.ImageFolderPath, fields[3].trim()).isFile();
	}

	/** The text of a chat message as shown, with its smileys drawn. */
	public static CharSequence getChatSimpletext(Context context, String body) {
		return SmileyParser.getInstance().addSmileySpans(body);
	}
}
