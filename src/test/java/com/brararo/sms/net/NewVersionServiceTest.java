package com.brararo.sms.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.brararo.sms.R;
import com.brararo.sms.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The update download: NewVersionService, NewVersionAsyncTask and the server stand-in's APK. */
@RunWith(RobolectricTestRunner.class)
public class NewVersionServiceTest {

	private HttpServer server;
	private Application app = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	@Before
	public void startServer() throws Exception {
		server = TestSupport.server("1.0.1", 0);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** The intent that InitialActivity builds for "download now". */
	private Intent downloadIntent(String url) {
		return new Intent(app, NewVersionService.class).putExtra("name", "newversion").putExtra("url", url);
	}

	private String apkUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/soft/android/BraraRoSMS.apk";
	}

	@Test
	public void downloadNotifiesSavesAndStartsInstaller() throws Exception {
		Robolectric.buildService(NewVersionService.class, downloadIntent(apkUrl())).create().startCommand(0, 1);
		assertEquals(app.getString(R.string.newversion_download_trip), notifications.getNotification(0).tickerText);
		TestSupport.until(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent installer = shadowOf(app).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory() + "/brararo/.system/Version/update_newversion_version.apk");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/BraraRoSMS.apk")), Files.readAllBytes(apk.toPath()));
		Notification over = notifications.getNotification(0);
		assertEquals(app.getString(R.string.update_over_tip), over.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Notification.FLAG_AUTO_CANCEL, over.flags);
	}

	@Test
	public void failedDownloadCancelsNotification() throws Exception {
		Robolectric.buildService(NewVersionService.class, downloadIntent(TestSupport.closedUrl() + "x.apk")).create().startCommand(0, 1);
		assertEquals(1, notifications.size());
		TestSupport.until(() -> notifications.size() == 0);
		assertTrue(shadowOf(app).peekNextStartedActivity() == null);
	}

	@Test
	public void boundDownloadReportsProgressAfterUnbindAndStartsAgain() throws Exception {
		Intent intent = downloadIntent(apkUrl());
		NewVersionService service = Robolectric.buildService(NewVersionService.class, intent).create().get();
		NewVersionService.DownloadBinder binder = (NewVersionService.DownloadBinder) service.onBind(intent);
		binder.start();
		assertEquals(0, binder.getProgress());
		service.onUnbind(intent);
		assertEquals(0, notifications.size());
		TestSupport.until(() -> binder.getProgress() == 100);
		assertEquals(0, notifications.size());
		binder.start();
		assertEquals(1, notifications.size());
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
	}
}
