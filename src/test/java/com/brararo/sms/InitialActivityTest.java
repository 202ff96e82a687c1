package com.brararo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brararo.sms.net.NewVersionService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash screen and its version check against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

	private HttpServer server;
	private InitialActivity activity;

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Starts the splash with the server offering latestVersion and waits for the version dialog. */
	private AlertDialog splashWithUpdate(String latestVersion, int mandatory) throws Exception {
		server = TestSupport.server(latestVersion, mandatory);
		activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
		TestSupport.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private void assertWentOnToExamples() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExampleActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNewerVersionGoesOnAfterTimer() throws Exception {
		server = TestSupport.server("1.0.0", 0);
		activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		TestSupport.until(() -> shadow.peekNextStartedActivity() != null);
		assertWentOnToExamples();
	}

	@Test
	public void optionalUpdateDownloadNowStartsServiceAndGoesOn() throws Exception {
		AlertDialog dialog = splashWithUpdate("1.0.1", 0);
		assertEquals(activity.getString(R.string.update_tip, "1.0.0", "1.0.1"), message(dialog));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(NewVersionService.class.getName(), service.getComponent().getClassName());
		assertEquals("newversion", service.getStringExtra("name"));
		assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/soft/android/BraraRoSMS.apk",
				service.getStringExtra("url"));
		assertWentOnToExamples();
	}

	@Test
	public void optionalUpdateLaterGoesOn() throws Exception {
		press(splashWithUpdate("1.0.1", 0), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedService());
		assertWentOnToExamples();
	}

	@Test
	public void mandatoryUpdateExitFinishes() throws Exception {
		AlertDialog dialog = splashWithUpdate("2.0", 1);
		assertEquals(activity.getString(R.string.update_mandatory_tip, "1.0.0", "2.0"), message(dialog));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void mandatoryDialogWithOtherFlagExitGoesOn() throws Exception {
		press(splashWithUpdate("2.0", 2), DialogInterface.BUTTON_NEGATIVE);
		assertWentOnToExamples();
	}
}
