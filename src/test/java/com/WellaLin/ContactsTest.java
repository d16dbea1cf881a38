/*
 * Checks contact lookups, the invite screen and picking a contact to block, all fed by a
 * FakeProvider that is registered under the contacts authority before each test. NGNContacts.Task
 * loads the provider's rows in the background, so tests wait on the static fields it fills before
 * they query. Screens are driven through their activity lifecycle and shadows, with await,
 * awaitDialogMessage and the server coming from ServerTestBase.
 */
package com.WellaLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.WellaLin.Contacts.ContactClient;
import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.screens.BlockListContacts;
import com.WellaLin.screens.BlockList_page;
import com.WellaLin.screens.ReferrelInvite;
import com.WellaLin.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting and blocking from the device's contacts, given by a stand-in contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ServerTestBase {

	/**
	 * Kept so a test can edit the rows the provider returns; the next query sees the change.
	 */
	FakeProvider contacts;

	@Before
	public void contacts() {
		// Two contact ids over three phone rows: contact 2 has two numbers, so screens that group
		// by contact show two entries, not three. The first number is written with a plus and
		// spaces.
		contacts = FakeProvider.register(ContactsContract.AUTHORITY)
				.row(Phone.CONTACT_ID, 1L, Phone.DISPLAY_NAME, "Bob", Phone.NUMBER, "+44 7700 900002")
				.row(Phone.CONTACT_ID, 2L, Phone.DISPLAY_NAME, "Carol", Phone.NUMBER, "447700111222")
				.row(Phone.CONTACT_ID, 2L, Phone.DISPLAY_NAME, "Carol", Phone.NUMBER, "447700111333");
	}

	@Test
	public void lookupsMatchAnyWrittenFormOfTheNumber() throws Exception {
		// Set before Task runs; the block-list test below leaves it unset and expects
		// ContactClient.AppUsers to stay empty.
		Utils.setGetApiContact(RuntimeEnvironment.getApplication(), true);
		NGNContacts.Task(RuntimeEnvironment.getApplication());
		// The test treats NonCliectNumber becoming non-null as the end of the background load.
		await(() -> ContactClient.NonCliectNumber != null);
		// "+44 (7700) 111-333" matches the stored "447700111333", so brackets, dashes, spaces and
		// the plus are ignored when numbers are compared.
		assertEquals("Carol", NGNContacts.getContactbyNumber("+44 (7700) 111-333").getmDisplayName());
		// Matching works the other way too: the plain "447700900002" finds the row stored as "+44
		// 7700 900002".
		assertEquals("Bob", NGNContacts.getfromALLNgnContact("447700900002").getmDisplayName());
		assertNull(NGNContacts.getContactbyNumber("447700999999"));
		// Carol does not use the app.
		assertNull(NGNContacts.getNgnContact("sip:447700111222@example"));
		// A quoted display name and angle brackets around the SIP URI are accepted, and only the
		// number inside is matched.
		assertEquals("Bob", NGNContacts.getNgnContact("\"Bob\" <sip:447700900002@example>").getmDisplayName());
		assertEquals("Bob", NGNContacts.getContactName("sip:447700900002@example", RuntimeEnvironment.getApplication()).name);
	}

	@Test
	public void inviteAsksChecksListsSendsAndReports() throws Exception {
		ActivityController<ReferrelInvite> controller = Robolectric.buildActivity(ReferrelInvite.class).setup();
		ReferrelInvite screen = controller.get();
		AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
		// The test waits for the list right after accepting the consent dialog.
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> screen.getListView().getAdapter() != null);
		// Bob uses the app, so only Carol is offered.
		assertTrue(Utils.isSipNumber("+447700900002"));
		// One entry, because the contact whose number passes isSipNumber is left out and the other
		// contact's two numbers make a single entry.
		assertEquals(1, screen.getListView().getAdapter().getCount());
		View row = screen.getListView().getAdapter().getView(0, null, screen.getListView());
		assertEquals("Carol", ((TextView) row.findViewById(R.id.text_view)).getText().toString());

		screen.findViewById(R.id.refresh).performClick();
		// With nothing ticked, send only shows this message; the later getNextStartedActivity
		// therefore returns the SMS intent and nothing started earlier.
		assertEquals("Select aleast one contact", awaitDialogMessage());

		CheckBox check = (CheckBox) row.findViewById(R.id.check_box);
		check.performClick();
		// Coming back to the screen rebuilds the list with nothing selected.
		controller.pause().stop().restart().start().resume();
		check = (CheckBox) screen.getListView().getAdapter().getView(0, null, screen.getListView()).findViewById(R.id.check_box);
		assertFalse(check.isChecked());
		check.performClick();
		screen.findViewById(R.id.refresh).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		// The invite goes to the contact's first stored number, 447700111222, not the second.
		assertEquals("smsto:447700111222", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Hi,"));

		// Cleared so the wait below sees only the toast shown on coming back from the SMS app.
		ShadowToast.reset();
		// Coming back to the screen after the SMS intent is what brings up the success toast.
		controller.pause().stop().restart().start().resume();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Message sent successfully", ShadowToast.getTextOfLatestToast());

		// Carol leaves the address book; the list made before the reload still names her.
		ListAdapter shown = screen.getListView().getAdapter();
		// Edits the provider's list in place; the reload on the next line queries it again and no
		// longer finds the contact.
		contacts.rows.removeIf(contact -> "Carol".equals(contact.get(Phone.DISPLAY_NAME)));
		NGNContacts.Task(RuntimeEnvironment.getApplication());
		await(() -> NGNContacts.getContactbyNumber("447700111222") == null);
		// The adapter made earlier still has the row, but disables its box once the number no
		// longer resolves to a contact.
		assertFalse(shown.getView(0, null, screen.getListView()).findViewById(R.id.check_box).isEnabled());
	}

	@Test
	public void blockFromContactsShowsTheNumberWithTheContactsName() throws Exception {
		ActivityController<BlockList_page> page = Robolectric.buildActivity(BlockList_page.class).setup();
		await(() -> page.get().getListView().getAdapter() != null);
		page.get().findViewById(R.id.editC_button).performClick();
		// The edit button opens the contact picker.
		assertEquals(BlockListContacts.class.getName(),
				shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());

		BlockListContacts pick = Robolectric.setupActivity(BlockListContacts.class);
		await(() -> pick.getListAdapter() != null);
		// Two entries for two contact ids, although the provider holds three phone rows.
		assertEquals(2, pick.getListAdapter().getCount());
		// No consent stored: Bob's number was not sent to the server's check.
		assertTrue(ContactClient.AppUsers.isEmpty());
		// Picks the second entry, the contact the invite test offered; the picker then finishes.
		shadowOf(pick.getListView()).performItemClick(1);
		await(pick::isFinishing);

		// The page is cycled through a restart so that it fetches its list again.
		page.pause().stop().restart().start().resume();
		await(() -> page.get().getListView().getAdapter().getCount() == 1);
		View row = page.get().getListView().getAdapter().getView(0, null, page.get().getListView());
		// The blocked number is shown under the contact's display name.
		assertEquals("Carol", ((TextView) row.findViewById(R.id.screen_tab_contacts_item_textView_displayname)).getText().toString());
	}
}
