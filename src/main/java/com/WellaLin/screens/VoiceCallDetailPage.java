/*
 * Shows one number's details, taken either straight from the arguments or from a call-log entry,
 * along with the matching contact's name and picture. Buttons go back, create or view the contact,
 * preview the image, call or message. A SIP contact that is online is called at once. Every other
 * number offers two calling options through Settings.Poplist and Utils.call_Contact. Back goes
 * through the OnQuitListener when one is set.
 */
package com.WellaLin.screens;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.Contacts.NgnContact;
import com.WellaLin.R;
import com.WellaLin.models.CallerInfo;
import com.WellaLin.ui.SipHome;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.contacts.ContactsWrapper;
import com.actionbarsherlock.app.SherlockFragment;

import java.util.TreeMap;

public class VoiceCallDetailPage extends SherlockFragment implements View.OnClickListener {
	private Button Phonebtn;
	private Button PhoneMessage;
	/**
	 * True when the arguments carry a bare number ("NumberVal") rather than a call-log position.
	 */
	private Boolean numberOnly;
	NgnContact caller;
	/**
	 * The call-log entry for this page; "Number" and "Date" are read from it.
	 */
	TreeMap<String, Object> hash_detail = null;
	private TextView m_name, m_number, m_time;
	String mobile = null;
	String voice_url = null;
	String pos = null;
	String call_time = null;
	String data_usageStr = null;
	ImageView Contact_Image;
	ImageButton createBtn;
	/**
	 * The defaults are replaced with localized strings in onCreateView. createBtn's tag equals one
	 * of these two and decides what a tap does.
	 */
	String txt_ViewContact = "View contact";
	String txt_AddContact = "Create contact";

	private OnQuitListener quitListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.voicecall_detail_page,
				container, false);
		// Must run first, since everything below writes to the views it finds.
		init(view);
		 new Utils(getActivity());
		
		txt_ViewContact = getString(R.string.view_contact);
		txt_AddContact = getString(R.string.create_contact);
		
		
		// getArguments must not be null; the host activity passes its intent extras.
		numberOnly = getArguments().getBoolean("booln");
		if (numberOnly) {
			mobile = getArguments().getString("NumberVal");
			m_time.setVisibility(View.GONE);
			call_time="";
		} else {

			// The default of -1 is not a valid index, so the caller must pass a valid "Position".
			int position = getArguments().getInt("Position", -1);
			hash_detail = CallLogModifyFragment.Ahistorylist.get(position);
			mobile = hash_detail.get("Number").toString();
			call_time = hash_detail.get("Date").toString(); 
			Utils.e("", " Time in call log page--------- "+call_time);
		}
		
		// SIP numbers get the "send text" label, used for in-app chat, and other numbers get SMS;
		// message_btn makes the same test.
		if(!Utils.isSipNumber(Utils.getNormalizedNumber(mobile))){
			PhoneMessage.setText(R.string.send_sms);
		}else{
			PhoneMessage.setText(R.string.send_text);
		}
		
	
		caller = NGNContacts.getContactbyNumber(mobile);
		if (caller != null) {
			
			String name = caller.getmDisplayName();
			if (name != null) {
				m_name.setText(name);
			}
			m_number.setText(mobile);
			m_time.setText(call_time);
			createBtn.setTag(txt_ViewContact);
			
			// A contact found without a display name is shown as "Unknown" and offers contact
			// creation.
			if (name == null || name.length() == 0) {
				m_name.setText("Unknown");
				m_number.setText(mobile);
				m_time.setText(call_time);
				createBtn.setTag(txt_AddContact);
			}
						
		} else {
			m_name.setText(Utils.getNumberwithPlus(mobile));
			m_number.setText(mobile);
			m_time.setText(call_time);
			createBtn.setTag(txt_AddContact);
		}

		// A contact picture is loaded from its URL; otherwise a placeholder is shown.
		if (caller != null && caller.getImageUrl() != null
				&& caller.getImageUrl().length() != 0) {
			SipHome.imageLoader.displayImage(caller.getImageUrl(), Contact_Image,
					SipHome.options, SipHome.animateFirstListener);
			
		} else {
			Contact_Image.setImageResource(R.drawable.setup_user);
		}

		return view;
	}

	private void init(View v) {
		m_name = (TextView) v.findViewById(R.id.c_name);
		m_number = (TextView) v.findViewById(R.id.number);
		m_time = (TextView) v.findViewById(R.id.time);

		Phonebtn = (Button) v.findViewById(R.id.freecall_btn);
		PhoneMessage = (Button) v.findViewById(R.id.message_btn);

		Contact_Image = (ImageView) v.findViewById(R.id.ContactImage);

		createBtn = (ImageButton) v.findViewById(R.id.Add_contact);
		Contact_Image.setOnClickListener(this);
		v.findViewById(R.id.bk_button).setOnClickListener(this);
		PhoneMessage.setOnClickListener(this);
		Phonebtn.setOnClickListener(this);

		createBtn.setOnClickListener(this);
		
		Utils.setFontStyle(getActivity(), Phonebtn);
		Utils.setFontStyle(getActivity(),PhoneMessage);

	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		switch (viewId) {

		case R.id.bk_button:
			// The listener lets the host activity finish itself; without one, the activity's back
			// handling is used.
			if (null != quitListener) {
				quitListener.onQuit();
			} else {
				getActivity().onBackPressed();
			}
			break;
		case R.id.Add_contact: {
			// Either opens the insert screen prefilled with the shown number, or opens the
			// existing contact by building its URI from personId. When no contact is found,
			// nothing happens.
			if(createBtn.getTag().equals(txt_AddContact)){
				Intent intent = new Intent(Intent.ACTION_INSERT);
				 	intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				 	// The number is passed as the new contact's phone number.
				 	intent.putExtra(ContactsContract.Intents.Insert.PHONE,
				 	m_number.getText().toString());
				 	startActivity(intent);
			}else {
				CallerInfo callerInfo = ContactsWrapper.getInstance().findCallerInfo(
				getActivity(), m_number.getText().toString());
				if(callerInfo != null )
				{
					Uri uri = callerInfo.contactContentUri; 
					Utils.e("","contact uri is -- "+uri.toString());
					Uri newUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						callerInfo.personId);
					Utils.e("","contact uri is new  -- "+newUri.toString());
					Intent intent  = new Intent(Intent.ACTION_VIEW, newUri);
					startActivity(intent);
				}
				
			}
		}
			break;
		case R.id.ContactImage:

			// The preview opens only when the contact has an image URL.
			if (caller != null && caller.getImageUrl() != null
					&& caller.getImageUrl().length() != 0) {

				Intent preview = new Intent(getActivity(), imagepreview.class);
				preview.putExtra("file", caller.getImageUrl());
				startActivity(preview);

			}
			break;
		case R.id.freecall_btn:
			try {
				// The list is cleared before and after use, so options from earlier taps never
				// pile up.
				Settings.clearPoplist();  
				
				if(Utils.isSipNumber(Utils.getNormalizedNumber(m_number.getText().toString()))) {
					
					NgnContact contact =  NGNContacts.getNgnContact(Utils.getNormalizedNumber(m_number.getText().toString()));
						if(contact!=null) {
							// An online SIP contact is called at once with mode 0 and the list
							// stays empty, so no chooser follows.
							if(contact.getStatusCurrent()) {
								Utils.CallSet(contact.getmFirstnumber(), getActivity(), 0);
							} else {
								Settings.Poplist.add(getString(R.string.option_call_via_aTel_credits));
								Settings.Poplist.add(getString(R.string.option_gsm_call_via_android_dialpad));
							}
						} else  {
							Settings.Poplist.add(getString(R.string.option_call_via_aTel_credits));
							Settings.Poplist.add(getString(R.string.option_gsm_call_via_android_dialpad));
						}
  
				}else {
					Settings.Poplist.add(getString(R.string.option_call_via_aTel_credits));
					Settings.Poplist.add(getString(R.string.option_gsm_call_via_android_dialpad));
				}
				// The options are copied before the list is cleared. An empty array means a direct
				// call was already made.
				String[] option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);
				 Settings.clearPoplist(); 
				 if(option != null && option.length > 0)
				 {
					Utils.call_Contact(option, getActivity(),
						PhoneNumberUtils.stripSeparators(Utils.getNormalizedNumber(m_number.getText().toString()))); 
				 }
			} catch (Exception e) {
			} finally {
				Utils.e("", " Free Call To NetVoice----- ");
			}
			break;
		case R.id.message_btn:
			try {
				// Same SIP test as the button label: non-SIP numbers open SMSActivity, SIP numbers
				// open the chat page.
				if (!Utils.isSipNumber(Utils.getNormalizedNumber(mobile))) {
					Intent smsIntent = new Intent(getActivity(),
							SMSActivity.class);
					// The recipient goes both into Settings.TO_INPUT and into the "con" extra.
					Settings.TO_INPUT = m_number.getText().toString().trim();
					smsIntent.putExtra("con", m_number.getText().toString());
					startActivity(smsIntent);
				} else {
					Utils.expertChatPage(m_number.getText().toString(), getActivity());
				}
			} catch (Exception e) {
			} finally {
				Utils.e("", " Msg----- ");
			}

			break;
		}
	}

	/**
	 * The free call is placed only for numbers starting with "+", dialed without it with mode 0;
	 * for example "+4412" becomes "4412". The credits option passes the full number with mode 1,
	 * and Cancel only dismisses the dialog.
	 */
	public void showDialog(final String _number) {

		final String listOption[] = { "Free Call To NetVoice",
				"CALL VIA NetVoice CREDITS", "Cancel" };
		try {
			new AlertDialog.Builder(getActivity())
					.setItems(listOption, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (listOption[which].contains("Free Call To NetVoice")) {

								if (_number.startsWith("+")) {

									Utils.CallSet(_number.substring(1), getActivity(), 0);
								}

							} else if (listOption[which]
									.contains("CALL VIA NetVoice CREDITS")) {

								Utils.CallSet(_number, getActivity(), 1);
							}
							if (listOption[which].contains("Cancel")) {

								dialog.cancel();
							}
						}
					}).create().show();

		} catch (Exception e) {
		}
	}

	/**
	 * Set by the host activity just after it adds this fragment; the back button uses it.
	 */
	public void setOnQuitListener(OnQuitListener quitListener) {
		this.quitListener = quitListener;
	}

	/**
	 * Lets the host close itself when the fragment's back button is pressed.
	 */
	public static interface OnQuitListener {
		public void onQuit();
	}

	

}
