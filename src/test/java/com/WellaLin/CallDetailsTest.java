/*
 * Builds a fake contacts table and a one-row call log before each test, opens SipHome, waits for
 * its contact check, and then drives VoiceCallDetailFragActivity. Carol at 447700111222 is a saved
 * contact with a photo and is in the call-log row; Bob at 447700900002 is expected to be an app
 * user; the contact at 447700333444 has a blank name; and 447799 matches nobody. details,
 * lastBroadcast and text open a detail screen, fetch the last broadcast and read a TextView.
 */
package com.WellaLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.WellaLin.Contacts.ContactClient;
import com.WellaLin.screens.CallLogModifyFragment;
import com.WellaLin.screens.SMSActivity;
import com.WellaLin.screens.VoiceCallDetailFragActivity;
import com.WellaLin.screens.imagepreview;
import com.WellaLin.ui.SipHome;
import com.WellaLin.ui.messages.MessageActivity;
import com.WellaLin.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The call log on the home screen and the details of a call, with their buttons. */
@RunWith(RobolectricTestRunner.class)
public class CallDetailsTest extends ServerTestBase {

	final Application app = RuntimeEnvironment.getApplication();
	SipHome home;

	@Before
	public void contactsAndCalls() throws Exception {
		// Each row gives a contact id, a display name and a number; only contact 2 also has a
		// photo uri.
		FakeProvider.register(ContactsContract.AUTHORITY)
				.row(Phone.CONTACT_ID, 1L, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "447700900002")
				.row(Phone.CONTACT_ID, 2L, Phone.DISPLAY_NAME, "Carol", Phone.NUMBER, "447700111222",
						Phone.PHOTO_URI, "content://com.android.contacts/contacts/2/photo")
				.row(Phone.CONTACT_ID, 3L, Phone.DISPLAY_NAME, "", Phone.NUMBER, "447700333444");
		// Date 0 is the epoch; this is the only call row.
		FakeProvider.register(CallLog.AUTHORITY).row(CallLog.Calls.NUMBER, "447700111222", CallLog.Calls.DATE, 0L);
		// Consent stored earlier and no app users in memory: SipHome's load asks the server.
		Utils.setGetApiContact(app, true);
		home = Robolectric.setupActivity(SipHome.class);
		// The tests start only after await sees ContactClient.NonCliectNumber set by the contact
		// load.
		await(() -> ContactClient.NonCliectNumber != null);
	}

	static VoiceCallDetailFragActivity details(String number) {
		// Here booln is true, while a tap in the call log sends false, as
		// callLogRowOpensItsDetails checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceCallDetailFragActivity.class)
				.putExtra("booln", true).putExtra("NumberVal", number);
		return Robolectric.buildActivity(VoiceCallDetailFragActivity.class, intent).setup().get();
	}

	Intent lastBroadcast() {
		// Reads the broadcasts the app sent during this test; with none sent, get(-1) throws.
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void callLogRowOpensItsDetails() {
		CallLogModifyFragment calls = (CallLogModifyFragment) home.getSupportFragmentManager().findFragmentById(R.id.calls_container);
		shadowOf(calls.getListView()).performItemClick(0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(VoiceCallDetailFragActivity.class.getName(), open.getComponent().getClassName());
		// Because the default here is true, this check fails unless the call log sends false
		// itself.
		assertFalse(open.getBooleanExtra("booln", true));

		Activity detail = Robolectric.buildActivity(VoiceCallDetailFragActivity.class, open).setup().get();
		assertEquals("Carol", text(detail, R.id.c_name));
		assertEquals("447700111222", text(detail, R.id.number));
		// The time label must match the Date that the fragment stored for row 0.
		assertEquals(CallLogModifyFragment.Ahistorylist.get(0).get("Date"), text(detail, R.id.time));
	}

	@Test
	public void nameIsUnknownForABlankNameAndTheNumberWithPlusForNone() {
		// A blank display name shows Unknown; a number with no contact shows itself with a leading
		// plus.
		assertEquals("Unknown", text(details("447700333444"), R.id.c_name));
		assertEquals("+447799", text(details("447799"), R.id.c_name));
	}

	@Test
	public void callButtonOffersCreditsOrTheDialer() {
		Activity detail = details("447700111222");
		detail.findViewById(R.id.freecall_btn).performClick();
		// Item 0 is the credits option, so the broadcast must carry Carol's number and mode 1.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent call = lastBroadcast();
		assertEquals(Utils.CALL_ACTION, call.getAction());
		assertEquals("447700111222", call.getStringExtra("number"));
		assertEquals(1, call.getIntExtra("mode", -1));

		detail.findViewById(R.id.freecall_btn).performClick();
		// Item 1 opens the dialer with a tel: uri instead of sending a broadcast.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:447700111222", dial.getDataString());
	}

	@Test
	public void anOnlineAppUserIsCalledDirectlyAndChatted() {
		Activity detail = details("447700900002");
		detail.findViewById(R.id.freecall_btn).performClick();
		// For an app user the call button skips the options dialog and broadcasts mode 0 at once.
		assertEquals(0, lastBroadcast().getIntExtra("mode", -1));
		// The message button then opens the in-app chat for the number, not SMSActivity.
		detail.findViewById(R.id.message_btn).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("447700900002", chat.getStringExtra(MessageActivity.NUMBER));
	}

	@Test
	public void messageContactAndPhotoButtons() {
		Activity known = details("447700111222");
		known.findViewById(R.id.message_btn).performClick();
		Intent sms = shadowOf(known).getNextStartedActivity();
		// A contact who is not an app user gets SMSActivity, with the number in the con extra.
		assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("447700111222", sms.getStringExtra("con"));
		known.findViewById(R.id.Add_contact).performClick();
		// For a saved contact the button opens that contact's own uri, built from contact id 2.
		assertEquals("content://com.android.contacts/contacts/2", shadowOf(known).getNextStartedActivity().getDataString());
		known.findViewById(R.id.ContactImage).performClick();
		Intent photo = shadowOf(known).getNextStartedActivity();
		assertEquals(imagepreview.class.getName(), photo.getComponent().getClassName());
		// The photo tap hands imagepreview the contact's photo uri in the file extra.
		assertEquals("content://com.android.contacts/contacts/2/photo", photo.getStringExtra("file"));

		Activity unknown = details("447799");
		unknown.findViewById(R.id.Add_contact).performClick();
		Intent insert = shadowOf(unknown).getNextStartedActivity();
		// With no saved contact, the button opens an insert form already filled with the number.
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("447799", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void backAndHomeClose() {
		Activity back = details("447799");
		back.findViewById(R.id.bk_button).performClick();
		assertTrue(back.isFinishing());
		Activity home = details("447799");
		// The action bar's home item, the id that Compatibility.getHomeMenuId returns, closes the
		// screen just as the back button does.
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(home.isFinishing());
	}
}
