package com.brararo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brararo.sms.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as its host does: the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherGoesOnToExamplesWhenServerIsUnreachable() throws Exception {
		Constants.SHARE_URL = TestSupport.closedUrl() + "servlet/";
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		TestSupport.until(() -> shadow.peekNextStartedActivity() != null);
		assertEquals(ExampleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
