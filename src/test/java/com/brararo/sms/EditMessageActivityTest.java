package com.brararo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing the message before picking contacts. */
@RunWith(RobolectricTestRunner.class)
public class EditMessageActivityTest {

	private EditMessageActivity edit(String content) {
		Intent intent = new Intent().putExtra("content", content);
		return Robolectric.buildActivity(EditMessageActivity.class, intent).setup().get();
	}

	private static String repeat(int length) {
		return new String(new char[length]).replace('\0', '字');
	}

	@Test
	public void tipFollowsLengthAndSendOpensContacts() {
		EditMessageActivity activity = edit("xxx，新年快乐");
		EditText message = (EditText) activity.findViewById(R.id.message);
		TextView tip = (TextView) activity.findViewById(R.id.tip);
		assertEquals("xxx，新年快乐", message.getText().toString());
		assertEquals("字符数:8个,还可以输入62个字", tip.getText().toString());
		message.setText(repeat(150));
		assertEquals("字符数:150个,对方会收到3条信息。", tip.getText().toString());

		activity.findViewById(R.id.sendTO).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactManagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(repeat(150), next.getStringExtra("content"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyTextStaysAndBackFinishes() {
		EditMessageActivity activity = edit("");
		activity.findViewById(R.id.sendTO).performClick();
		assertEquals(activity.getString(R.string.sms_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}
}
