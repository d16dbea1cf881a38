/*
 * Opens each provider-backed screen and clicks through it as a user would. It then checks both
 * what the screen shows and what the server recorded, such as balances after a voucher, a number
 * purchase, an SMS or a mobile top-up. serverReachable switches the server off and on, so several
 * actions are tried once failing and once succeeding. Screens hand data to each other through
 * static fields in Settings and SmsHistory_Old, so tests set or clear them in order.
 */
package com.WellaLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.screens.Add_Fund_Voucher;
import com.WellaLin.screens.BlockList_page;
import com.WellaLin.screens.BuyNumbers;
import com.WellaLin.screens.Changelanguage;
import com.WellaLin.screens.DID_listfragment;
import com.WellaLin.screens.RechargeConfirm;
import com.WellaLin.screens.RechargeMobile;
import com.WellaLin.screens.SMSActivity;
import com.WellaLin.screens.SmsHistory;
import com.WellaLin.screens.SmsHistory_Old;
import com.WellaLin.screens.VedioCategory;
import com.WellaLin.ui.SipHome;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Each screen that talks to the provider, driven against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest extends ServerTestBase {

	static void clickRow(ListView list, int position) {
		// A list never attached to a window has no size; measuring and laying it out at 480 by
		// 2000 gives it one before the click.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		// A freshly built row view is passed with its position, so the list's item click listener
		// runs as it would on a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	static ListView dialogList() {
		// The choice dialogs in these screens hold their options in a ListView with id R.id.list.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
	}

	String redeem(String pin) throws Exception {
		// Reset so the wait below sees this redemption's toast, not one left by an earlier call.
		ShadowToast.reset();
		Activity screen = Robolectric.setupActivity(Add_Fund_Voucher.class);
		((EditText) screen.findViewById(R.id.pin_number)).setText(pin);
		screen.findViewById(R.id.submit).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		// The screen closes after both a successful and a refused redemption.
		assertTrue(screen.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void voucherRaisesTheBalanceOnce() throws Exception {
		// 35.00 after one voucher implies an opening balance of 25.00 and a 10.00 voucher; the
		// other balance checks imply the same opening figure.
		assertEquals("Voucher redeemed. Your balance is 35.00.", redeem("1111-2222"));
		// The same pin is refused the second time, and the balance checked next stays at 35.00.
		assertEquals("This voucher has already been used.", redeem("1111-2222"));
		assertEquals(new BigDecimal("35.00"), server.balance("alice"));
	}

	@Test
	public void blockListShowsAndUnblocksAfterConfirmation() throws Exception {
		Map<String, Object> block = new HashMap<String, Object>();
		// The key is made for the same phone and action as the request; RulesTest shows that a
		// mismatched key is refused.
		block.put("key", Encrypkey.myBlockKey("447711", "Block"));
		block.put("username", "alice");
		block.put("passwd", "secret");
		block.put("phone", "447711");
		block.put("name", "Ann");
		block.put("action", "Block");
		// Blocked directly through the API, so the screen has one named entry to show when it
		// loads.
		Utils.RunAPI("https://www.voice-service.example/switch5/API-JSON/manage_user.php", block);

		BlockList_page screen = Robolectric.setupActivity(BlockList_page.class);
		await(() -> screen.getListView().getAdapter() != null);
		View row = screen.getListView().getAdapter().getView(0, null, screen.getListView());
		assertEquals("Ann", ((TextView) row.findViewById(R.id.screen_tab_contacts_item_textView_displayname)).getText().toString());
		// With the server unreachable, the first unblock attempt fails and the row stays.
		serverReachable(false);
		row.findViewById(R.id.unblock).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
		// The test waits for Settings.mAsynTask to be null again, meaning the failed request is
		// done, before it reads the count.
		await(() -> Settings.mAsynTask == null);
		assertEquals(1, screen.getListView().getAdapter().getCount());
		serverReachable(true);
		// The same row view is clicked again, so its listener still works after the failed
		// attempt.
		row.findViewById(R.id.unblock).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.buttonOk).performClick();
		assertEquals("447711 is unblocked.", awaitDialogMessage());
		// The row is removed only after the server confirms the unblock.
		assertEquals(0, screen.getListView().getAdapter().getCount());
	}

	@Test
	public void buyNumberChargesTheCostAndListsIt() throws Exception {
		BuyNumbers screen = Robolectric.setupActivity(BuyNumbers.class);
		// The country spinner becomes visible only once its list has loaded.
		await(() -> screen.findViewById(R.id.spinner_country).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.spinner_country).performClick();
		clickRow(dialogList(), 0);
		await(() -> screen.findViewById(R.id.spinnerState).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.spinnerState).performClick();
		clickRow(dialogList(), 0);
		// Choosing a country and then a state fills in the total cost.
		assertEquals("3.00", ((TextView) screen.findViewById(R.id.total_cost)).getText().toString());
		serverReachable(false);
		screen.findViewById(R.id.purchase).performClick();
		// With the server unreachable the purchase shows request_failed and the screen stays open
		// for a retry.
		assertEquals(screen.getString(R.string.request_failed), awaitDialogMessage());
		serverReachable(true);
		screen.findViewById(R.id.purchase).performClick();
		await(screen::isFinishing);
		// 3.00 taken from 25.00 leaves 22.00.
		assertEquals(new BigDecimal("22.00"), server.balance("alice"));

		DID_listfragment list = Robolectric.setupActivity(DID_listfragment.class);
		ListView rows = (ListView) list.findViewById(R.id.list);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("United Kingdom", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
		// The bought number is listed with its country name.
		assertEquals("44201000", ((TextView) row.findViewById(R.id.text_date_view)).getText().toString());
	}

	@Test
	public void didListForwardsAndReleasesANumber() throws Exception {
		Map<String, Object> buy = new HashMap<String, Object>();
		buy.put("key", Encrypkey.myProfileinfoKey());
		buy.put("username", "alice");
		buy.put("passwd", "secret");
		// Buying twice for the same city gives two numbers, 12121000 and then 12121001, as the
		// messages below show.
		buy.put("city_id", "11");
		Utils.RunAPI("http://www.voip-provider.example/switch5/API-JSON/buy_did_didww.php", buy);
		Utils.RunAPI("http://www.voip-provider.example/switch5/API-JSON/buy_did_didww.php", buy);

		DID_listfragment screen = Robolectric.setupActivity(DID_listfragment.class);
		ListView rows = (ListView) screen.findViewById(R.id.list);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Clicking a row opens an options dialog, where option 1 releases the number and option 0
		// forwards it.
		clickRow(rows, 0);
		clickRow(dialogList(), 1);
		assertEquals("12121000 is released.", awaitDialogMessage());
		// 12121000 is gone, which leaves one row.
		assertEquals(1, rows.getAdapter().getCount());

		// The number left is second in the list as fetched, first in the list shown.
		clickRow(rows, 0);
		clickRow(dialogList(), 0);
		AlertDialog forward = (AlertDialog) ShadowDialog.getLatestDialog();
		// The forward dialog's view is a LinearLayout whose first child is the target field.
		EditText target = (EditText) ((LinearLayout) shadowOf(forward).getView()).getChildAt(0);
		target.setText("447799");
		forward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for this exact text, since an earlier toast may still be the latest one.
		await(() -> "12121001 now forwards to 447799.".equals(ShadowToast.getTextOfLatestToast()));
		View row = rows.getAdapter().getView(0, null, rows);
		// The row's duration field now shows the forward target.
		assertEquals("447799", ((TextView) row.findViewById(R.id.duration)).getText().toString());

		screen.findViewById(R.id.editC_button).performClick();
		// The edit button leads to BuyNumbers.
		assertEquals(BuyNumbers.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void languageIsSentStoredAndHomeReopensOnMore() throws Exception {
		Changelanguage screen = Robolectric.setupActivity(Changelanguage.class);
		screen.findViewById(R.id.languageview).performClick();
		// Row 3 of the language dialog is the choice stored as "fr".
		clickRow(dialogList(), 3);
		serverReachable(false);
		screen.findViewById(R.id.done_app).performClick();
		// A failed request shows request_failed and keeps the screen open.
		assertEquals(screen.getString(R.string.request_failed), awaitDialogMessage());
		serverReachable(true);
		screen.findViewById(R.id.done_app).performClick();
		await(screen::isFinishing);
		assertEquals("Language changed to fr.", ShadowToast.getTextOfLatestToast());
		// The choice is stored, and Home is started at its More section.
		assertEquals("fr", Utils.getSelectLanguage(screen));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(SipHome.class.getName(), home.getComponent().getClassName());
		assertEquals(SipHome.ACTION_MORE, home.getAction());
		// Masks the flags so that only NEW_TASK is checked, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void rechargeShowsOffersAndTopsUpTheChosenOne() throws Exception {
		RechargeMobile screen = Robolectric.setupActivity(RechargeMobile.class);
		screen.findViewById(R.id.submit_btn).performClick();
		// With the number field empty, the screen shows this prompt.
		assertEquals("Please enter the mobile number.", awaitDialogMessage());

		((EditText) screen.findViewById(R.id.edit_number)).setText("447700123456");
		screen.findViewById(R.id.submit_btn).performClick();
		// peek leaves the intent queued for getNextStartedActivity on the next line.
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(RechargeConfirm.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// RechargeConfirm is then built without the started intent, so it can only get the
		// operator and the offers from these Settings fields.
		assertEquals("Vodafone UK", Settings.RECHARGE_OP);

		RechargeConfirm confirm = Robolectric.setupActivity(RechargeConfirm.class);
		ListView offers = (ListView) confirm.findViewById(R.id.list);
		assertEquals(2, offers.getAdapter().getCount());
		// Each offer shows a local amount and currency, with the amount charged in brackets.
		assertEquals("9.00 GBP (10.00)", offers.getAdapter().getItem(1));
		offers.setItemChecked(1, true);
		confirm.findViewById(R.id.submit_btn).performClick();
		await(confirm::isFinishing);
		// 25.00 less the bracketed 10.00 gives 15.00, so the bracketed figure is what is charged,
		// not the 9.00.
		assertEquals(new BigDecimal("15.00"), server.balance("alice"));

		((EditText) screen.findViewById(R.id.edit_number)).setText("33612345678");
		screen.findViewById(R.id.submit_btn).performClick();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("Orange FR", Settings.RECHARGE_OP);
		// An operator without offers leaves RECHARGE_AMOUNT_ARR empty instead of keeping the
		// offers found for the previous number.
		assertTrue(Settings.RECHARGE_AMOUNT_ARR.isEmpty());
	}

	@Test
	public void sentSmsAppearsInTheHistoryWithItsCharge() throws Exception {
		// "con" carries the recipient's number into the screen.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SMSActivity.class).putExtra("con", "447712");
		SMSActivity sms = Robolectric.buildActivity(SMSActivity.class, open).setup().get();
		((EditText) sms.findViewById(R.id.edit_message)).setText("Hello");
		sms.findViewById(R.id.submit_btn).performClick();
		await(sms::isFinishing);
		// The $0.05 charge shown in the history below takes 25.00 down to 24.95.
		assertEquals(new BigDecimal("24.95"), server.balance("alice"));
		// A contact saved without a name.
		FakeProvider contacts = FakeProvider.register(ContactsContract.AUTHORITY)
				.row(Phone.CONTACT_ID, 1L, Phone.DISPLAY_NAME, "", Phone.NUMBER, "447712");
		// The contact saved without a name is loaded only after the send, so only the history
		// screens see it.
		NGNContacts.Task(RuntimeEnvironment.getApplication());
		// Waits for the background load to fill AllNGNContact before the history builds its rows.
		await(() -> NGNContacts.AllNGNContact != null);

		SmsHistory history = Robolectric.setupActivity(SmsHistory.class);
		await(() -> history.getListView().getAdapter() != null);
		View row = history.getListView().getAdapter().getView(0, null, history.getListView());
		// The contact's empty name is not shown; the row falls back to the number.
		assertEquals("447712", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
		assertEquals("$0.05", ((TextView) row.findViewById(R.id.text_date_view)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.duration)).getText().toString().isEmpty());

		// SmsHistory_Old reads its rows from this static list, each one a newline-separated record
		// that starts with the number.
		SmsHistory_Old.listItems = new ArrayList<String>(Arrays.asList("447712\n2026-12-01\n2\n10:00"));
		ListView old = Robolectric.setupActivity(SmsHistory_Old.class).getListView();
		old.getAdapter().getView(0, null, old);
		// Cleared so later tests start without this row.
		SmsHistory_Old.listItems = null;
		// The cursor from the most recent contacts query has been closed.
		assertTrue(contacts.last.isClosed());

		// Leaving while a server that does not answer keeps the history request running.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Port 0 bound any free port, and the socket never accepts, so requests sent through
			// Utils.SERVER_PROPERTY to it wait without a reply; the try block closes the socket at
			// the end.
			System.setProperty(Utils.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
			ActivityController<SmsHistory> leaving = Robolectric.buildActivity(SmsHistory.class).setup();
			Dialog progress = ShadowDialog.getLatestDialog();
			leaving.pause().stop();
			// Stopping the screen dismisses the progress dialog even though the request never
			// finished.
			assertFalse(progress.isShowing());
		}
	}

	@Test
	public void accessNumbersAreListedChosenAndCachedForOffline() throws Exception {
		VedioCategory screen = Robolectric.setupActivity(VedioCategory.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		await(() -> list.getAdapter() != null);
		// Four access numbers; the first row shows the country with its number in brackets, and 12
		// is the value stored when that row is chosen.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("India (12)", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
		CheckBox check = (CheckBox) row.findViewById(R.id.checkbox);
		check.setChecked(true);
		check.performClick();
		assertTrue(screen.isFinishing());
		// The chosen number is saved under com.WellaLin.CALL_THROUGH in the default shared
		// preferences.
		assertEquals("12", PreferenceManager.getDefaultSharedPreferences(screen).getString("com.WellaLin.CALL_THROUGH", null));

		// With the network gone, the next screen builds its list from what the first load saved.
		shadowOf((ConnectivityManager) screen.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		VedioCategory offline = Robolectric.setupActivity(VedioCategory.class);
		ListView cached = (ListView) offline.findViewById(R.id.list);
		assertNotNull(cached.getAdapter());
		// Row 1 of the saved list still shows its country.
		assertEquals("United Kingdom", ((TextView) cached.getAdapter().getView(1, null, cached).findViewById(R.id.text_view)).getText().toString());
	}
}
