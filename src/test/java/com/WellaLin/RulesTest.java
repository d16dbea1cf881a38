/*
 * Calls the JsonHelper parsers on hand-written replies, sends a request carrying a key built for a
 * different phone number, and opens the block-list screen with a wrong password and with no
 * network. The server-facing tests rely on ServerTestBase for the account, the server and the
 * dialog waits.
 */
package com.WellaLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.WellaLin.screens.BlockList_page;
import com.WellaLin.utils.Encrypkey;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.json.JsonHelper;
import com.WellaLin.utils.json.MyArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The rules the server jobs rest on: reading replies, keys, the account and the network. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends ServerTestBase {

	@Test
	public void jsonHelperReadsListsMessagesAndRefusesUnreadableReplies() {
		String list = "{\"status\":\"success\",\"list\":[{\"flag\":\"GB\",\"country\":\"UK\",\"did_1\":\"1\",\"did_2\":\"\"},"
				+ "{\"flag\":\"US\",\"country\":\"US\",\"did_1\":\"2\",\"did_2\":\"3\"}]}";
		assertEquals("success", JsonHelper.getDIDHistorylist(list));
		// IDs come from list position, so the second entry gets Integer 1, while string fields
		// such as did_2 are kept as given.
		assertEquals(Integer.valueOf(1), MyArray.DID_historylist.get(1).get("ID"));
		assertEquals("3", MyArray.DID_historylist.get(1).get("did_2"));

		String error = "{\"status\":\"error\",\"code\":\"0\",\"message\":\"No areas.\"}";
		// Cleared first, so the null check below proves that the error reply wrote nothing and not
		// that an earlier test left the list null.
		MyArray.stateList = null;
		assertEquals("No areas.", JsonHelper.getDIDStatelist(error));
		assertNull(MyArray.stateList);
		// setUpdateProfile joins the message and the code with "@@", giving "No areas.@@0";
		// setUpdateProfileStatus returns the message alone.
		assertEquals("No areas.@@0", JsonHelper.setUpdateProfile(error, null));
		assertEquals("No areas.", JsonHelper.setUpdateProfileStatus(error, null));
		assertEquals("No areas.", JsonHelper.getDIDDetails(error));
		// On success getDIDDetails returns "success@" followed by the message.
		assertEquals("success@Yours.", JsonHelper.getDIDDetails("{\"status\":\"success\",\"message\":\"Yours.\"}"));

		// HTML, null and non-JSON replies all give null instead of throwing.
		assertNull(JsonHelper.getSMSlist("<html>", null));
		assertNull(JsonHelper.getBlockUserlist(null, null));
		assertNull(JsonHelper.getVoucher("not json"));
	}

	@Test
	public void serverRefusesAKeyForOtherValues() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// The key is made for 447700000001 but the request names 447700000002, and the server
		// answers "Invalid key." with code 0.
		params.put("key", Encrypkey.myBlockKey("447700000001", "Block"));
		params.put("username", "alice");
		params.put("passwd", "secret");
		params.put("phone", "447700000002");
		params.put("action", "Block");
		String reply = Utils.RunAPI("https://www.voice-service.example/switch5/API-JSON/manage_user.php", params);
		assertEquals("Invalid key.@@0", JsonHelper.setUpdateProfile(reply, null));
	}

	@Test
	public void serverErrorMessageIsShownForAWrongPassword() throws Exception {
		signIn("alice", "wrong");
		Robolectric.setupActivity(BlockList_page.class);
		// The server's own error text reaches the dialog unchanged.
		assertEquals("Invalid username or password.", awaitDialogMessage());
	}

	@Test
	public void withoutNetworkTheScreenSaysSoAndSendsNothing() throws Exception {
		Activity any = Robolectric.setupActivity(com.WellaLin.screens.Version_Page.class);
		// ConnectivityManager is one service for the whole application, so clearing the network
		// here affects the screen opened next.
		shadowOf((ConnectivityManager) any.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BlockList_page screen = Robolectric.setupActivity(BlockList_page.class);
		assertEquals(screen.getString(R.string.no_internet), awaitDialogMessage());
		// No adapter means no list was built from a server reply.
		assertTrue(screen.getListView().getAdapter() == null);
	}
}
