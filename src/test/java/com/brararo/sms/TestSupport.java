package com.brararo.sms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brararo.sms.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.SmsServiceStub;

/** Points the app at the server stand-in, or at nothing, and waits for its threads. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the server stand-in on a free port and points Constants.SHARE_URL at it. */
	public static HttpServer server(String latestVersion, int mandatory) throws Exception {
		HttpServer server = SmsServiceStub.start(0, "stubs/messages.txt", latestVersion, mandatory, "stubs/BraraRoSMS.apk");
		Constants.SHARE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/";
		return server;
	}

	/** A URL on a port of 127.0.0.1 that nothing listens on. */
	public static String closedUrl() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	/** Runs the main looper, as the app's threads and timers post to it, until done holds. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
