package com.brararo.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ContactsStub;
import stubs.SmsRadioStub;

/** Picking contacts and sending, through the contacts store and SMS radio stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerActivityTest {

	private ContactManagerActivity activity;
	private ListView list;

	@Before
	public void fillContacts() {
		SmsRadioStub.SENT.clear();
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		contact("Zoe", "5550003", "5550004");
		contact("NoNumber");
		contact("Amy", "5550001");
		contact("Bob", "5550002");
	}

	private static void contact(String name, String... numbers) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		values.put(Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
		Uri uri = resolver.insert(Contacts.CONTENT_URI, values);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, uri.getLastPathSegment());
			phone.put(Phone.NUMBER, number);
			resolver.insert(Phone.CONTENT_URI, phone);
		}
	}

	/** Opens the contact list with the message and waits until the contacts are loaded. */
	private void open(String message) throws InterruptedException {
		activity = Robolectric.buildActivity(ContactManagerActivity.class, new Intent().putExtra("content", message)).setup().get();
		list = (ListView) activity.findViewById(R.id.contactList);
		TestSupport.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.loading_contact), shadowOf(loading).getMessage().toString());
		assertFalse(loading.isShowing());
	}

	private CheckBox checkBox(int row) {
		return (CheckBox) list.getChildAt(row).findViewById(R.id.checkbox);
	}

	private String progressText() {
		return ((TextView) activity.findViewById(R.id.proTip)).getText().toString();
	}

	private void sendAndWait() throws InterruptedException {
		activity.findViewById(R.id.send).performClick();
		TestSupport.until(() -> activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressLay).getVisibility());
	}

	private static List<String> sent() {
		List<String> sent = new ArrayList<String>();
		for (String[] part : SmsRadioStub.SENT) {
			sent.add(part[0] + ":" + part[1]);
		}
		return sent;
	}

	@Test
	public void checkedContactsGetTheMessageByName() throws Exception {
		open("xxx，新年快乐！XXX");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		assertEquals(List.of("Amy", "Bob", "Zoe"), names);

		checkBox(0).performClick();
		checkBox(2).performClick();
		sendAndWait();
		assertEquals(List.of("5550001:Amy，新年快乐！Amy", "5550003:Zoe，新年快乐！Zoe"), sent());
		assertEquals("正在发送第2条消息，共2条消息", progressText());
	}

	@Test
	public void longMessageGoesInParts() throws Exception {
		String text = new String(new char[100]).replace('\0', '好');
		open(text);
		checkBox(1).performClick();
		sendAndWait();
		assertEquals(List.of("5550002:" + text.substring(0, 70), "5550002:" + text.substring(70)), sent());
		assertEquals("正在发送第1条消息，共1条消息", progressText());
	}

	@Test
	public void selectAllAndUnselectAllFlipEveryRowAndTheControl() throws Exception {
		open("xxx好");
		View selectAll = activity.findViewById(R.id.selectall);
		selectAll.performClick();
		assertEquals(R.drawable.contact_unselect_all_selector, shadowOf(selectAll.getBackground()).getCreatedFromResId());
		selectAll.performClick();
		assertEquals(R.drawable.contact_select_all_selector, shadowOf(selectAll.getBackground()).getCreatedFromResId());
		TestSupport.until(() -> !checkBox(0).isChecked() && !checkBox(1).isChecked() && !checkBox(2).isChecked());

		selectAll.performClick();
		TestSupport.until(() -> checkBox(0).isChecked() && checkBox(1).isChecked() && checkBox(2).isChecked());
		sendAndWait();
		assertEquals(List.of("5550001:Amy好", "5550002:Bob好", "5550003:Zoe好"), sent());
		assertEquals("正在发送第3条消息，共3条消息", progressText());
	}
}
