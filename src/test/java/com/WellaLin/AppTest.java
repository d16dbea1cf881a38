/*
 * Runs the app's screens under Robolectric with no server. The tests draw the launcher to a PNG,
 * sign in, walk the More menu and the Add Credit buttons, check the version label, and start every
 * activity in the manifest. dialogMessage reads whichever AlertDialog appeared last, so each check
 * comes right after the click that should open it.
 */
package com.WellaLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.WellaLin.screens.AddCredit;
import com.WellaLin.screens.CreditCard;
import com.WellaLin.screens.PayPal;
import com.WellaLin.screens.Version_Page;
import com.WellaLin.ui.LandingScreen;
import com.WellaLin.ui.SipHome;
import com.WellaLin.ui.messages.MessageActivity;
import com.WellaLin.utils.Settings;
import com.WellaLin.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start, the home screen's More menu and the screens that need no server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	static String dialogMessage() {
		// The cast fails if the latest dialog is not an AlertDialog; its message is read through
		// the Robolectric shadow.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/** The README's start command: the launcher, drawn to target/first-screen.png. */
	@Test
	public void launcherDrawsTheSignInScreen() throws Exception {
		Activity landing = Robolectric.setupActivity(LandingScreen.class);
		View root = landing.getWindow().getDecorView();
		// Exact measure specs force a 480 by 800 pixel layout, so the drawing does not depend on a
		// device size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/first-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// The quality value is ignored for lossless PNG; the test checks only that a non-empty
		// file was written.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(png.length() > 0);
	}

	@Test
	public void signInRefusesAnEmptyFieldThenStoresTheAccountAndOpensHome() {
		Activity landing = Robolectric.setupActivity(LandingScreen.class);
		((EditText) landing.findViewById(R.id.user_name)).setText("alice");
		// With only the user name filled in, sign-in must show the enter_login dialog and start
		// nothing.
		landing.findViewById(R.id.sign_in).performClick();
		assertEquals(landing.getString(R.string.enter_login), dialogMessage());
		assertNull(shadowOf(landing).getNextStartedActivity());

		((EditText) landing.findViewById(R.id.password)).setText("secret");
		landing.findViewById(R.id.sign_in).performClick();
		// After a successful sign-in, the next activity started is SipHome, and the stored account
		// reads back into Settings.
		assertEquals(SipHome.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Utils.getLoginCredentials(landing));
		assertEquals("alice", Settings.SIP_USER_ID);
		assertEquals("secret", Settings.PASSWORD);

		// Signed in, the launcher goes straight on.
		Activity again = Robolectric.setupActivity(LandingScreen.class);
		// The account stored above makes a fresh launcher finish itself at once.
		assertTrue(again.isFinishing());
	}

	@Test
	public void moreMenuOpensEachScreen() {
		// ACTION_MORE with the explicit class opens SipHome on its More list.
		Intent more = new Intent(SipHome.ACTION_MORE).setClass(RuntimeEnvironment.getApplication(), SipHome.class);
		SipHome home = Robolectric.buildActivity(SipHome.class, more).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.more_list);
		String[] labels = home.getResources().getStringArray(R.array.more_menu);
		assertEquals(labels.length, menu.getAdapter().getCount());
		// The last label is the version item, so clicking that position must open Version_Page.
		menu.performItemClick(null, labels.length - 1, 0);
		assertEquals(Version_Page.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addCreditOpensBothPaymentScreens() {
		Activity screen = Robolectric.setupActivity(AddCredit.class);
		screen.findViewById(R.id.paypal).performClick();
		assertEquals(PayPal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.credit_card).performClick();
		assertEquals(CreditCard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void versionPageShowsLabelAndNumber() {
		Activity screen = Robolectric.setupActivity(Version_Page.class);
		assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.text_view)).getText().toString());
	}

	@Test
	public void everyDeclaredActivityStarts() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (ActivityInfo info : pm.getPackageInfo("com.WellaLin", PackageManager.GET_ACTIVITIES).activities) {
			// Every activity receives the same extras, which cover the screens that read booln,
			// NumberVal or MessageActivity.NUMBER.
			Intent intent = new Intent().setClassName("com.WellaLin", info.name)
					.putExtra("booln", true).putExtra("NumberVal", "4477001")
					.putExtra(MessageActivity.NUMBER, "4477001");
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
					.setup().get();
			// The activity's name is the failure message, so the report names the screen that
			// failed.
			assertTrue(info.name, activity.getWindow() != null);
		}
	}
}
