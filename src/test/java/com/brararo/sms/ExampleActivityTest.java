package com.brararo.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brararo.sms.util.Constants;
import com.brararo.sms.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The example list: the server's messages, the SQLite cache, and on to editing. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

	private Context context = RuntimeEnvironment.getApplication();

	/** Opens the example list and waits until it has loaded expected rows. */
	private ExampleActivity examples(int expected) throws InterruptedException {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		TestSupport.until(() -> list.getAdapter().getCount() == expected);
		return activity;
	}

	private static String row(ExampleActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		return (String) ((HashMap<?, ?>) list.getAdapter().getItem(position)).get("content");
	}

	private static String content(Intent intent) {
		assertEquals(EditMessageActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("content");
	}

	@Test
	public void listsServerMessagesThenCacheWhenServerIsDown() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("stubs/messages.txt"), StandardCharsets.UTF_8);
		HttpServer server = TestSupport.server("1.0.1", 0);
		ExampleActivity online = examples(lines.size());
		server.stop(0);
		assertEquals(lines.get(0), row(online, 0));

		Constants.SHARE_URL = TestSupport.closedUrl() + "servlet/";
		ExampleActivity offline = examples(lines.size());
		assertEquals(lines.get(lines.size() - 1), row(offline, lines.size() - 1));

		shadowOf((ListView) offline.findViewById(R.id.listView)).performItemClick(2);
		assertEquals(lines.get(2), content(shadowOf(offline).getNextStartedActivity()));
		offline.findViewById(R.id.edit).performClick();
		assertEquals("xxx", content(shadowOf(offline).getNextStartedActivity()));
	}

	@Test
	public void testDataIsSavedAndReadBackFromCache() {
		Util.testData(new ArrayList<HashMap<String, Object>>(), context);
		List<HashMap<String, Object>> cached = Util.getMessages(null, context);
		int[] data = {R.string.data1, R.string.data2, R.string.data3, R.string.data4, R.string.data5};
		assertEquals(data.length, cached.size());
		for (int i = 0; i < data.length; i++) {
			assertEquals(context.getString(data[i]), cached.get(i).get("content"));
		}
	}

	@Test
	public void answerWithoutMessagesFallsBackToCache() throws Exception {
		Util.testData(new ArrayList<HashMap<String, Object>>(), context);
		assertEquals(5, Util.getMessages(new JSONObject("{\"reqStatus\":\"500\"}"), context).size());
		assertEquals(5, Util.getMessages(new JSONObject("{\"reqStatus\":\"512\",\"results\":[]}"), context).size());
	}

	@Test
	public void rowsReachTheListOnlyOnTheUiThread() throws Exception {
		Util.testData(new ArrayList<HashMap<String, Object>>(), context);
		ListView list;
		try (ServerSocket silent = new ServerSocket(0)) {
			// The loader waits on this port, which answers nothing, until the screen is up.
			Constants.SHARE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			list = (ListView) Robolectric.buildActivity(ExampleActivity.class).setup().get().findViewById(R.id.listView);
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("GetMessagesThread")) {
				thread.join();
			}
		}
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, list.getAdapter().getCount());
	}
}
