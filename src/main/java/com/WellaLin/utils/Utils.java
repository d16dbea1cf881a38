/*
 * Groups static helpers that the screens call directly. RunAPI and postData build a URL-encoded
 * form and send it through post, whose reply text JsonHelper parses. sendAndFinish runs these
 * steps on an AsyncTask kept in Settings.mAsynTask and shows the result through
 * showReplyAndFinish. The account, language, consent and access-number choices live in the default
 * shared preferences. The call helpers hand a number either to a broadcast or to the phone's
 * dialer.
 */
package com.WellaLin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaLin.Contacts.ContactClient;
import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.R;
import com.WellaLin.ui.messages.MessageActivity;
import com.WellaLin.utils.json.JsonHelper;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the screens: the server requests, the stored account and choices, dialogs,
 * progress views and the number formats.
 */
public class Utils {

	/** Points every request at another server, keeping the path of the address in the code. */
	public static final String SERVER_PROPERTY = "switch.server";

	/**
	 * Both setLoginCredentials and getLoginCredentials use these preference keys; changing them
	 * loses the stored account.
	 */
	private static final String USER_KEY = "com.WellaLin.USER";
	private static final String PASSWORD_KEY = "com.WellaLin.PASSWORD";

	final Context context;

	public Utils(Context context) {
		this.context = context;
	}

	/**
	 * Settings.mAsynTask must be set first, and an AsyncTask can run only once, so every request
	 * needs a new task, as sendAndFinish creates.
	 */
	public static void runonAsynTask() {
		Settings.mAsynTask.execute();
	}

	/**
	 * The fields appear in the form in the map's iteration order; any IOException or status error
	 * from post passes to the caller.
	 */
	public static String RunAPI(String url, Map<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			appendParam(body, entry.getKey(), entry.getValue());
		}
		return post(url, body.toString());
	}

	/**
	 * Builds the same form as RunAPI, but the list keeps the parameters in the order given.
	 */
	public static String postData(String url, List<NameValuePair> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : params) {
			appendParam(body, pair.getName(), pair.getValue());
		}
		return post(url, body.toString());
	}

	/**
	 * Adds one name=value pair and puts '&' before every pair after the first; a null value is
	 * sent as empty, so "pin" with null and then "note" with "a b" give pin=&note=a+b.
	 */
	private static void appendParam(StringBuilder body, String name, Object value) throws Exception {
		if (body.length() > 0)
			body.append('&');
		body.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
	}

	/** Sends the form and returns the reply body; a failed connection or status throws. */
	private static String post(String address, String form) throws Exception {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			address = server + new URL(address).getPath();
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			// Timeouts are in milliseconds: 15 seconds to connect and 30 to read, after which the
			// request throws.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Writing the body and closing the stream sends the POST before the status is read.
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 throws, with a message such as "HTTP 500".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the reply in 4 KB chunks until read reports the end, then decodes the whole
			// reply as UTF-8.
			for (int n; (n = in.read(buffer)) > 0;)
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// The finally block frees the connection whether the call returned or threw.
			connection.disconnect();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Stores the account that getLoginCredentials loads. */
	public static void setLoginCredentials(Context context, String user, String password) {
		// commit writes synchronously, so a getLoginCredentials call made right after sees the new
		// values.
		prefs(context).edit().putString(USER_KEY, user).putString(PASSWORD_KEY, password).commit();
	}

	/** Loads the signed-in account into Settings; false when none is stored. */
	public static boolean getLoginCredentials(Context context) {
		SharedPreferences pref = prefs(context);
		// When no account is stored this still sets all three fields to empty strings and returns
		// false.
		Settings.SIP_USER_ID = pref.getString(USER_KEY, "");
		Settings.SIP_USER_PASSWORD = pref.getString(PASSWORD_KEY, "");
		Settings.PASSWORD = Settings.SIP_USER_PASSWORD;
		return Settings.SIP_USER_ID.length() > 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network counts as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showInternetErrorMessage(Context context) {
		showOkDialog(context.getString(R.string.no_internet), context);
	}

	/** Says that a request sent to the server got no readable reply. */
	public static void showRequestFailedMessage(Context context) {
		showOkDialog(context.getString(R.string.request_failed), context);
	}

	/**
	 * The dialog's only button dismisses it; nothing else runs when it closes.
	 */
	public static void showOkDialog(String text, Context context) {
		new AlertDialog.Builder(context).setMessage(text)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Sends the request in the background with the progress bar shown, then shows its reply as
	 * showReplyAndFinish does.
	 */
	public static void sendAndFinish(final Activity activity, final ProgressBar progressBar, final String url,
			final Map<String, Object> params) {
		// The new task replaces whatever Settings.mAsynTask held; onPreExecute and onPostExecute
		// run on the calling thread and doInBackground on a worker thread.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				startProgressBar(progressBar);
			}

			@Override
			protected String doInBackground(String... unused) {
				try {
					// Any failure, whether network or parse, becomes null, which
					// showReplyAndFinish reports as a failed request; a readable reply becomes
					// "message@@code".
					return JsonHelper.setUpdateProfile(RunAPI(url, params), activity);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressBar(progressBar);
				// The slot is cleared before the reply is shown, so the next request starts from
				// an empty slot.
				Settings.mAsynTask = null;
				showReplyAndFinish(activity, result);
			}
		};
		runonAsynTask();
	}

	/**
	 * Shows a "message@@code" reply of a request sent from the screen: code 1 closes the screen with
	 * the message as a toast, another code shows the message, no reply says the request failed.
	 */
	static void showReplyAndFinish(Activity activity, String result) {
		if (result == null) {
			showRequestFailedMessage(activity);
			return;
		}
		// For "Saved@@1" the split gives ["Saved", "1"], so a toast says Saved and the screen
		// closes; "Wrong pin@@0" keeps the screen open and shows Wrong pin in a dialog.
		String[] reply = result.split("@@");
		if (reply[1].equals("1")) {
			Toast.makeText(activity, reply[0], Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			showOkDialog(reply[0], activity);
		}
	}

	/**
	 * Shows a please-wait dialog at once and returns it, so the caller can later pass it to
	 * closeProgress.
	 */
	public static ProgressDialog startProgress(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.please_wait));
		dialog.show();
		return dialog;
	}

	public static void closeProgress(ProgressDialog dialog) {
		// Accepts null and an already dismissed dialog, so it can run on every exit path.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public static void startProgressBar(ProgressBar progressBar) {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	public static void stopProgressBar(ProgressBar progressBar) {
		// GONE also frees the bar's space in the layout, which INVISIBLE would keep.
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	/**
	 * Logs exactly as e does, at error level.
	 */
	public static void le(String tag, String message) {
		Log.e(tag, message);
	}

	public static void setFontStyle(Context context, TextView view) {
		if (view != null)
			view.setTypeface(getfontStyle(context));
	}

	public static Typeface getfontStyle(Context context) {
		// Ignores the context and always returns the platform's sans-serif face.
		return Typeface.SANS_SERIF;
	}

	/** Keeps the digits and a leading "+": "+44 (0)7700-900" gives "+4407700900". */
	public static String getNormalizedNumber(String number) {
		if (number == null)
			return "";
		String trimmed = number.trim();
		String digits = trimmed.replaceAll("[^0-9]", "");
		// A '+' survives only at the start: "44+77" gives "4477".
		return trimmed.startsWith("+") ? "+" + digits : digits;
	}

	public static String getNumberwithPlus(String number) {
		// Null, empty and already prefixed numbers come back unchanged; "4477" gives "+4477".
		if (number == null || number.length() == 0 || number.startsWith("+"))
			return number;
		return "+" + number;
	}

	/** True for a name made of letters and digits with at least one letter, not a plain number. */
	public static boolean isAlphaNumeric(String text) {
		// The lookahead needs at least one letter: "abc12" is true, "1234" and "ab_1" are false,
		// and an empty string fails the +.
		return text != null && text.matches("(?=.*[A-Za-z])[A-Za-z0-9]+");
	}

	/** True when the number belongs to a user of the app, as the server's contact check told. */
	public static boolean isSipNumber(String number) {
		// The answer is only as current as ContactClient.AppUsers, looked up by the key that
		// NGNContacts.digits gives for the number.
		return ContactClient.AppUsers.containsKey(NGNContacts.digits(number));
	}

	public static String getSelectLanguage(Context context) {
		// Returns null until setSelectLanguage has stored a language.
		return prefs(context).getString("com.WellaLin.LANGUAGE", null);
	}

	public static void setSelectLanguage(String language, Context context) {
		prefs(context).edit().putString("com.WellaLin.LANGUAGE", language).commit();
	}

	public static boolean isGetApiContact(Context context) {
		// Returns false when nothing has been stored.
		return prefs(context).getBoolean("com.WellaLin.CONTACT_CONSENT", false);
	}

	public static void setGetApiContact(Context context, boolean allowed) {
		prefs(context).edit().putBoolean("com.WellaLin.CONTACT_CONSENT", allowed).commit();
	}

	public static String getOfflocalAccesNumber(Context context) {
		// Returns null until setOfflocalAccesNumber stores the list.
		return prefs(context).getString("com.WellaLin.ACCESS_NUMBERS", null);
	}

	public static void setOfflocalAccesNumber(String list, Context context) {
		prefs(context).edit().putString("com.WellaLin.ACCESS_NUMBERS", list).commit();
	}

	/** Keeps the id of the chosen local access number. */
	public static void setCallThrough(Context context, String id) {
		prefs(context).edit().putString("com.WellaLin.CALL_THROUGH", id).commit();
	}

	public static void getProfilePrf(Context context) {
		// The country is derived only when the field is empty, so a value already in Settings is
		// kept; the picture is reloaded every time.
		if (Settings.COUNTRY_FULL_NAME == null || Settings.COUNTRY_FULL_NAME.length() == 0)
			userCountry(context);
		getProfilePic(context);
	}

	public static void getProfilePic(Context context) {
		// Without a stored picture, the bundled avatar asset is used.
		Settings.Profile_PIC = prefs(context).getString("com.WellaLin.PROFILE_PIC",
				"file:///android_asset/avatar_1.png");
	}

	/** The device's country by its SIM, else by its locale, as an English name. */
	public static void userCountry(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = manager == null ? null : manager.getSimCountryIso();
		// An empty SIM code, as when there is no SIM, falls back to the locale's country.
		if (iso == null || iso.length() == 0)
			iso = Locale.getDefault().getCountry();
		// Upper-casing turns a SIM code like "gb" into "GB", which gives "United Kingdom" in
		// English.
		Settings.COUNTRY_FULL_NAME = new Locale("", iso.toUpperCase(Locale.ENGLISH))
				.getDisplayCountry(Locale.ENGLISH);
	}

	/**
	 * Hands the call to the SIP service, a host program not rebuilt here: a broadcast with the
	 * number and the mode (0 a free call to an app user, 1 a call paid with credits).
	 */
	public static void CallSet(String number, Activity activity, int mode) {
		// This only sends the broadcast; whether a call starts depends on a receiver listening for
		// CALL_ACTION.
		Intent intent = new Intent(CALL_ACTION);
		intent.putExtra("number", number);
		intent.putExtra("mode", mode);
		activity.sendBroadcast(intent);
	}

	public static final String CALL_ACTION = "com.WellaLin.phone.action.CALL";

	/** Offers the ways to call: with credits through the SIP service, or the phone's dialer. */
	public static void call_Contact(final String[] options, final Activity activity, final String number) {
		new AlertDialog.Builder(activity).setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The choice is matched by its label, so only the credits option sends the
				// broadcast with mode 1, and any other option opens the dialer.
				if (options[which].equals(activity.getString(R.string.option_call_via_aTel_credits))) {
					CallSet(number, activity, 1);
				} else {
					// ACTION_DIAL fills in the dialer without placing the call.
					activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
				}
			}
		}).show();
	}

	public static void expertChatPage(String number, Activity activity) {
		// The chat screen reads the number from the MessageActivity.NUMBER extra.
		Intent intent = new Intent(activity, MessageActivity.class);
		intent.putExtra(MessageActivity.NUMBER, number);
		activity.startActivity(intent);
	}
}
