/*
 * Shows the non-user contact numbers as a checkable list, opens the device SMS app with a
 * prefilled invite to the chosen numbers, and after the user comes back reports the invite to a
 * referral service. Selections live in the static AddNumber list, which the adapter's click
 * listener toggles and which is emptied whenever a new adapter is built. The round trip to the SMS
 * app is carried by the static SendNumber and IsAPPHIt: IntentSendSMS sets them, the next onStart
 * sees IsAPPHIt and calls SendSMS after a delay, and SendSMS's onPostExecute resets both and
 * rebuilds the list. Otherwise onStart builds the list from cached contact lists, starts loading
 * them, or first asks for contact access; an update_contacts broadcast then reruns onStartMethod.
 */
package com.WellaLin.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaLin.Contacts.ContactClient;
import com.WellaLin.Contacts.Contacttask;
import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.Contacts.NgnContact;
import com.WellaLin.R;
import com.WellaLin.utils.Credentials;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ReferrelInvite extends ListActivity {

	/**
	 * Static, so the selection is shared by the activity and every adapter instance.
	 */
	private static List<String> AddNumber = null;
	CustomContactadaper contactadaper;
	ImageButton sendButton;
	Button backbtn;
	final Context context = this;
	final String headertext = "Invite via SMS";
	private static int i = 0;
	Timer timer;
	SmsManager sms;
	Thread thread;
	/**
	 * Comma-joined normalized numbers of the last invite, kept until SendSMS's onPostExecute sets
	 * it to null.
	 */
	public static String SendNumber = "";
	ProgressBar progressBar;
	/**
	 * True from the moment the SMS app is opened until the report finishes; it decides which path
	 * onStart takes.
	 */
	private static boolean IsAPPHIt = false;
	TextView headerView;
	boolean[] Checkarray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referrel_invite);
		init();
		listener();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.WellaLinAPP.update_contacts");
		filter.addAction("com.WellaLinAPP.DatabaseInsert");
		// Only the update_contacts action is registered; the receiver stays registered until
		// onDestroy, so it still fires while the SMS app is in front.
		registerReceiver(broadcastReceiver, new IntentFilter("com.WellaLinAPP.update_contacts"));

	}

	

	private void init() {
		sendButton = (ImageButton) findViewById(R.id.refresh);
		headerView = (TextView) findViewById(R.id.info);
		backbtn = (Button) findViewById(R.id.back_button);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		headerView.setText(headertext);
		sendButton.setImageResource(R.drawable.sms_invite);
		sendButton.setVisibility(View.VISIBLE);
	}

	private void listener() {

		sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					// A null or empty selection shows a dialog instead of opening the SMS app.
					if (AddNumber != null && AddNumber.size() > 0) {
						IntentSendSMS();
					}

					else {
						Utils.showOkDialog("Select aleast one contact", context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		backbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		new Utils(ReferrelInvite.this);

		if (!IsAPPHIt) {
			// The flag is set by the Allow button in questionContact, so the access question
			// returns on each start until the user allows it.
			if (Utils.isGetApiContact(this)) {
				onStartMethod(this);

			} else {
				questionContact(this);
			}

		} else {
			// Returning from the SMS app: report the invite after a short delay
			Handler h = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Credentials.getAtelUserdetail(ReferrelInvite.this);

					SendSMS(ReferrelInvite.this);

				}
			};
			Message m = new Message();
			// The report is sent 1500 ms after the screen starts again, on the main thread the
			// handler was created on.
			h.sendMessageDelayed(m, 1500);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
	}

	/**
	 * A new adapter is built each time, and its constructor empties AddNumber, so every rebuild
	 * drops the current selection.
	 */
	private void setAdapter() {
		if (contactadaper != null) {
			contactadaper = null;
		}
		contactadaper = new CustomContactadaper(context,
				ContactClient.NonCliectNumber);
		contactadaper.notifyDataSetInvalidated();
		getListView().invalidateViews();
		setListAdapter(contactadaper);
		contactadaper.notifyDataSetChanged();
	}

	private void onStartMethod(Context context) {
		
		if (progressBar != null) {
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
		}
		// Both the non-user list and a non-empty AllNGNContact are needed; if AllNGNContact is
		// empty, loading starts again even when the non-user list exists.
		if (ContactClient.NonCliectNumber != null
				&& NGNContacts.AllNGNContact != null
				&& NGNContacts.AllNGNContact.size() != 0) {
			if (ContactClient.NonCliectNumber != null) {
				setAdapter();
			}
		} else {

			progressBar.setVisibility(View.VISIBLE);
			// When an update_contacts broadcast arrives, the receiver hides this bar and calls
			// onStartMethod again.
			NGNContacts.Task(context);

		}
	}

	/**
	 * Allow shows a wait dialog, stores the access flag and starts a Contacttask; the receiver
	 * later dismisses that dialog. If any of these throws, the handler returns quietly, but
	 * finally still closes the question. Declining just closes it, so the question comes back on
	 * the next start.
	 */
	public void questionContact(Activity context) {
		final Activity mActivity = context;
		new AlertDialog.Builder(mActivity).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(
				" CallMate would like to access your contacts to see which of you contacts use  CallMate so you can make free calls and send free messages to them using the  CallMate app.")
				.setPositiveButton("Allow",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									progressDialog = new ProgressDialog(mActivity);
									progressDialog
											.setMessage("Please wait while we check which of your contacts use CallMate.");
									progressDialog.show();
									Utils.setGetApiContact(mActivity, true);
									Contacttask task = new Contacttask(mActivity);
									task.Starttask(true);
								} catch (Exception e) {
									return;
								} finally {
									dialog.cancel();
								}
							}
						}).setNegativeButton(R.string.no, null).show();

	}
	void SendSMS(Context context) {

		// Kept in Settings.mAsynTask while it runs; onPostExecute sets it back to null.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (progressBar.getVisibility() == View.GONE) {

				}
				progressBar.setVisibility(View.VISIBLE);
			}

			// Any exception yields null, so onPostExecute shows no message but still resets state
			// and rebuilds the list.
			protected String doInBackground(String... params) {
				String smsresult = null;
				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.PASSWORD);
					nameValuePairs.put("contact", SendNumber);
					nameValuePairs.put("type", "SMS");
					Log.e("", "nameValuePairs----" + SendNumber);
					String result = Utils.RunAPI("https://www.callmate.example/switch5/API-JSON/referral_invite.php",
							nameValuePairs);

					smsresult = JsonHelper.setUpdateProfileStatus(result,
							ReferrelInvite.this);
					Log.e("****WG**", "Got profile" + smsresult);

				} catch (Exception e) {
					smsresult = null;
				}
				return smsresult;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (result != null) {
					Log.e("send sms ", "result :" + result);
					// A "success" reply, in any letter case, gives a toast; any other non-null
					// text is shown as it is in a dialog.
					if (result.equalsIgnoreCase("success")) {
						Toast.makeText(context, "Message sent successfully",
								Toast.LENGTH_LONG).show();
					} else {

						Utils.showOkDialog(result, context);
					}
				}
				if (progressBar.getVisibility() == View.VISIBLE) {
				}
				progressBar.setVisibility(View.GONE);
				ListView lv = getListView();

				if (null != lv) {
					// Only rows currently attached to the list are visited, so contacts scrolled
					// out of view keep their check flag; the boxes' shown state comes from
					// AddNumber, not from this flag.
					for (int i = 0; i < lv.getChildCount(); i++) {
						View view = lv.getChildAt(i);
						CheckBox cb = (CheckBox) view
								.findViewById(R.id.check_box);
						NgnContact currContact = (NgnContact) cb.getTag();
						currContact.setCheck(false);
						cb.setTag(currContact);

					}
				}
				// Rebuilding the list here also empties AddNumber, so a new invite starts with no
				// selection.
				onStartMethod(context);
				SendNumber = null;
				// Cleared last so the next onStart takes the contact-loading path instead of
				// reporting again.
				IsAPPHIt = false;

				Settings.mAsynTask = null;
			}

		};
		Utils.getLoginCredentials(context);

		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
		// run beside other tasks; doInBackground ignores the parameter array.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			Settings.mAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[1]);
		else
			Settings.mAsynTask.execute(new String[0]);

	}

	public static final String SENT = "SMS_SENT";
	public static final String DELIVERED = "SMS_DELIVERED";

	static PendingIntent sentPI, deliveredPI;

	/**
	 * For two selected numbers a and b, SendNumber becomes the trimmed Utils.getNormalizedNumber
	 * of a, a comma, then that of b, and the SMS app opens on "smsto:" with that list and the
	 * invite text. IsAPPHIt is set before leaving, so onStart on return reports the invite.
	 */
	private void IntentSendSMS() {
		StringBuilder builder = new StringBuilder();
		int i = 0;

		for (String number : AddNumber) {
			if (i == 0) {
				builder.append(Utils.getNormalizedNumber(number).trim());
			} else {
				builder.append(",").append(
						Utils.getNormalizedNumber(number).trim());
			}
			Log.i("sending numbers", "" + Utils.getNormalizedNumber(number));
			i++;
		}
		SendNumber = builder.toString();
		IsAPPHIt = true;
		Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri
				.parse("smsto:" + SendNumber));
		intentsms
				.putExtra(
						"sms_body",
						"Hi, I\u2019m on CallMate which gives free "
								+ "voice calling, chat, cheap SMS and "
								+ "international calls for non "
								+ "CallMate users. Download this "
								+ "free app from www.callmate.example.");
		startActivity(intentsms);

	}

	/**
	 * An SMS_SENT intent gets a toast matching its result code; every other action is treated as a
	 * finished contact update, closing both progress indicators and rebuilding the list.
	 */
	final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(SENT)) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT)
							.show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, "Generic failure",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(context, "No service", Toast.LENGTH_SHORT)
							.show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(context, "Null PDU", Toast.LENGTH_SHORT)
							.show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(context, "Radio off", Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
				}
			}

			else {

				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}

				if (progressBar != null) {
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
				}
				onStartMethod(context);
			}

		}

	};
	ProgressDialog progressDialog = null;

	class CustomContactadaper extends BaseAdapter {
		private class ViewHolder {

			TextView txtName;
			TextView txtNumber;
			CheckBox checkBox;
			
		}

		LayoutInflater inflater;
		private String mSectionText;

		public String getSectionText() {
			notifyDataSetChanged();
			return mSectionText;
		}

		final Context context;
		public List<String> Allcontacts;

		/**
		 * Each new adapter empties the shared selection, creating the list on first use.
		 */
		public CustomContactadaper(Context context, List<String> list) {
			this.context = context;
			this.Allcontacts = list;
			if (AddNumber == null) {
				AddNumber = new ArrayList<String>();
			} else {
				AddNumber.clear();
			}

		}

		@Override
		public int getCount() {
			return (Allcontacts == null) ? 0 : Allcontacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null instead of throwing.
			return (Allcontacts != null && Allcontacts.size() > position) ? Allcontacts
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder row;

			// A row view is inflated and given its click listener only once, then reused for other
			// positions; the listener reads the contact from the checkbox tag at click time, so it
			// always acts on the row the view now shows.
			if (v == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = inflater.inflate(R.layout.compression_list_item, null);
				row = new ViewHolder();
				row.txtName = (TextView) v.findViewById(R.id.text_view);

				row.txtNumber = (TextView) v.findViewById(R.id.text_number);
				row.checkBox = (CheckBox) v.findViewById(R.id.check_box);
					row.checkBox.setVisibility(View.VISIBLE);
				v.setTag(row);

				row.checkBox.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						CheckBox cb = (CheckBox) v;
						NgnContact currContact = (NgnContact) cb.getTag();
						currContact.setCheck(cb.isChecked());
						Utils.e("", currContact.getmDisplayName()
								+ "contact -onclick-- "
								+ currContact.isCheck());
						// Toggle the contact's number in the selection list
						if (AddNumber.contains(currContact
								.getmFirstnumber())) {
							AddNumber
									.remove(currContact.getmFirstnumber());
						} else {
							AddNumber.add(currContact.getmFirstnumber());

						}
					}
				});

			} else {
				row = (ViewHolder) v.getTag();
			}

			// The contact is looked up by number on every bind, so the shown name and number
			// follow the current NGNContacts data.
			String number = Allcontacts.get(position);

			NgnContact contact = NGNContacts.getfromALLNgnContact(number);

			if (contact != null) {

				row.txtName.setText(contact.getmDisplayName());

				row.txtNumber.setText(contact.getmFirstnumber());
				Utils.e("", contact.getmDisplayName() + "contact --- "
						+ contact.isCheck());
			}
			// The box shows whether the number is in the selection, which a rebuild empties; a
			// contact gone since the list was made cannot be selected.
			row.checkBox.setChecked(contact != null && AddNumber.contains(contact.getmFirstnumber()));
			row.checkBox.setEnabled(contact != null);

			// The tag may be null, but then the box is disabled, so its click listener cannot run
			// with it.
			row.checkBox.setTag(contact);
			return v;
		}
	}
}
