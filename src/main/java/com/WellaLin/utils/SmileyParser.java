/*
 * Replaces each text smiley in a message with its emoji character, walking a fixed table of pairs
 * through one shared instance.
 */
package com.WellaLin.utils;

import android.text.SpannableStringBuilder;

/** Draws the text smileys of a message as emoji. */
public class SmileyParser {

	private static final String[][] SMILEYS = { { ":-)", "\uD83D\uDE42" }, { ":)", "\uD83D\uDE42" },
			{ ":-(", "\uD83D\uDE41" }, { ":(", "\uD83D\uDE41" }, { ";)", "\uD83D\uDE09" },
			{ ":D", "\uD83D\uDE00" }, { ":P", "\uD83D\uDE1B" }, { "<3", "\u2764" } };

	private static final SmileyParser INSTANCE = new SmileyParser();

	public static SmileyParser getInstance() {
		return INSTANCE;
	}

	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (String[] smiley : SMILEYS) {
			// The search resumes at the replaced position, because the emoji never contains the
			// smiley; in "a :) b :)" this loop replaces both, one per pass.
			for (int at = builder.toString().indexOf(smiley[0]); at >= 0; at = builder.toString().indexOf(smiley[0], at)) {
				builder.replace(at, at + smiley[0].length(), smiley[1]);
			}
		}
		return builder;
	}
}
