/*
 * Gives each Robolectric test a fresh in-memory provider server. Before each test it clears the
 * app's static lists, loads the server from the data file, starts it on a free loopback port,
 * points Utils.SERVER_PROPERTY at it and signs in as alice. After each test it stops the server
 * and clears the property. Subclasses can cut the server off with serverReachable and then use
 * await or awaitDialog to run the main looper until replies appear.
 */
package com.WellaLin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.WellaLin.Contacts.ContactClient;
import com.WellaLin.Contacts.NGNContacts;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;
import com.WellaLin.utils.json.MyArray;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.ProviderServer;

/** Starts the stand-in provider server on a free port, points the app at it and signs in. */
public abstract class ServerTestBase {

	protected ProviderServer server;
	String address;

	@Before
	public void startServer() throws Exception {
		// The app's static state outlives a test in Robolectric's shared sandbox.
		NGNContacts.AllNGNContact = null;
		ContactClient.AppUsers.clear();
		ContactClient.NonCliectNumber = null;
		MyArray.DID_historylist = null;
		MyArray.Blocklist = null;
		MyArray.mislineousList = null;
		// The data file path is relative, so it resolves against the test's working directory.
		server = new ProviderServer("stubs/provider-data.txt");
		// Port 0 lets the system pick a free port, and start returns the one it chose.
		address = "http://127.0.0.1:" + server.start(0);
		serverReachable(true);
		signIn("alice", "secret");
	}

	/** Unreachable points the app at a port where nothing listens, so each request fails. */
	protected void serverReachable(boolean reachable) {
		System.setProperty(Utils.SERVER_PROPERTY, reachable ? address : "http://127.0.0.1:1");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(Utils.SERVER_PROPERTY);
		Settings.mAsynTask = null;
	}

	protected static void signIn(String user, String password) {
		Utils.setLoginCredentials(RuntimeEnvironment.getApplication(), user, password);
		Utils.getLoginCredentials(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds, as the replies arrive. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds, so about 5 seconds of sleep in all. The sleep gives the server's
		// thread time to reply, and idleFor runs whatever the reply posted to the main looper.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	protected static AlertDialog awaitDialog() throws InterruptedException {
		// ProgressDialog is a subclass of AlertDialog, so without this exclusion a progress
		// spinner shown while waiting would satisfy the check too early.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String awaitDialogMessage() throws InterruptedException {
		return shadowOf(awaitDialog()).getMessage().toString();
	}
}
