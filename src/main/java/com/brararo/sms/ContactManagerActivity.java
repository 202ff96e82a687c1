/*
 * Lets the user pick contacts and sends the text from the "content" extra to each picked contact
 * as SMS. onCreate shows a loading dialog and starts a thread that fills the shared contacts list
 * from the contacts provider; when it ends, the handler attaches the adapter and closes the
 * dialog. Row check boxes and the select-all button change totalReceiver, which the send thread's
 * first message freezes into totalNum. MSG_SEND messages then raise curNum, and the activity
 * finishes when curNum reaches totalNum. Both SMS receivers are registered in initial and
 * unregistered in onDestroy.
 */
package com.brararo.sms;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararo.sms.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：管理联系人发送短信<br>
 */
public final class ContactManagerActivity extends Activity {
	
	public static final String TAG = "ContactManager";

	private ListView mContactList;
	private ContactAdapter adapter;
	private ArrayList<ContactData> contacts;

	/**
	 * Holds the part count of the latest message split in SendThread, starting at 1.
	 */
	private int mChildSmsCount = 1;

	// 批量发送的消息内容
	private String message;

	private ProgressDialog mDialog;

	private TextView mSelectAll;

	/**
	 * Flipped by each select-all press; true means the last press checked every contact.
	 */
	private boolean mIsAllChecked = false;

	private ImageView mSend ;
	private ImageView mBack;
	private RelativeLayout progressLay;
	private ProgressBar progress;
	private TextView progressText;
	/**
	 * Count of checked contacts, kept by the add/reduce messages and by select-all;
	 * MSG_DISPLAY_PROGRESS copies it into totalNum and resets it to 0.
	 */
	private int totalReceiver;
	/**
	 * Finished send steps, raised by each MSG_SEND and compared with totalNum to close the screen.
	 */
	private int curNum;
	private int totalNum;
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveredReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must run before setContentView, so the title bar is removed before
		// any content is set.
		setFullscreen();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_manager);
		initial();
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送多条短信
				(new SendThread()).start();
			}
		});

		mSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择所有的联系人
				mIsAllChecked = !mIsAllChecked;
				if (mIsAllChecked) {
					mSelectAll.setBackgroundResource(R.drawable.contact_unselect_all_selector);
				} else {
					mSelectAll
							.setBackgroundResource(R.drawable.contact_select_all_selector);
				}

				int contactSize = contacts.size();
				for (int i = 0; i < contactSize; i++) {
					contacts.get(i).setChecked(mIsAllChecked);
				}
				// A rebound row sends no count when its model already matches, so the count is set here.
				totalReceiver = mIsAllChecked ? contactSize : 0;
				// Rebinding visible rows through updateView brings their check boxes in line with
				// the new flags; each row's listener then sees matching state and posts nothing.
				adapter.notifyDataSetChanged();
			}
		});
		// This loading dialog stays up until the loader thread posts MSG_LOAD_CONTACT_OVER, which
		// dismisses it.
		showDialog(Constants.MSG_SHOW_LOADING);
		populateContactListWithNumber();

	}

	private void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	private void initial(){
		sendReceiver = new SMSReceiver();
		deliveredReceiver = new SMSReceiver();
		// Both receivers stay registered for the whole life of the activity, so callbacks from any
		// send reach them.
		this.registerReceiver(sendReceiver, new IntentFilter(Constants.MSG_SMS_SEND));
		this.registerReceiver(deliveredReceiver, new IntentFilter(Constants.MSG_SMS_DELIVERED));
				
		Bundle bundle = getIntent().getExtras();
		// getExtras is used with no null check, so the caller must supply the "content" extra, as
		// EditMessageActivity does.
		message = bundle.getString("content");
		contacts = new ArrayList<ContactData>();
		mSend = (ImageView) findViewById(R.id.send);
		mBack = (ImageView) findViewById(R.id.back);
		mSelectAll = (TextView)findViewById(R.id.selectall);
		mContactList = (ListView) findViewById(R.id.contactList);
		mContactList.setFocusable(true);
		mContactList.requestFocus();
		progressLay = (RelativeLayout) findViewById(R.id.progressLay);
		progress = (ProgressBar) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.proTip);
		totalReceiver = 0;
		curNum = 0;
	
	}
	
	/**
	 * 返回事件
	 * 
	 * @param view
	 *            按钮
	 */
	public void goBack(View view) {
		finish();
	}

	/**
	 * 批量发送短信线程
	 * @see Thread
	 */
	class SendThread extends Thread {
		public void run() {
			// MSG_DISPLAY_PROGRESS is posted before any send, so the handler fixes totalNum from
			// totalReceiver and resets the counter first. Messages from this one thread are handled
			// in the order they are posted.
			handler.sendEmptyMessage(Constants.MSG_DISPLAY_PROGRESS);
			// Contacts are visited in list order, and only checked ones count as progress steps.
			for (int i = 0; i < contacts.size(); i++) {
				ContactData contactData = contacts.get(i);
				if (contactData.isChecked()) {
					// A checked contact with no number still counts as one finished step (MSG_SEND),
					// so the progress bar can reach totalNum.
					if (contactData.getContactNumber().size() <= 0) {
						handler.sendEmptyMessage(Constants.MSG_SEND);
						continue;
					}
					Log.d("check",i+"");
					Intent its = new Intent(Constants.MSG_SMS_SEND);
					Intent del = new Intent(Constants.MSG_SMS_DELIVERED);
					
					// Every send builds its PendingIntents from the same two actions, so all sent
					// and delivered callbacks reach the two receivers registered in initial.
					PendingIntent sentPi = PendingIntent.getBroadcast(ContactManagerActivity.this, 0, its, 0);
					PendingIntent delPi = PendingIntent.getBroadcast(ContactManagerActivity.this, 0, del, 0);
					String name = contactData.getContactName();
					Log.d("check",i+" "+name);
					// Both "xxx" and "XXX" are replaced with the contact's name: template "Hi xxx"
					// and name "Ann" give "Hi Ann". Other casings such as "Xxx" stay unchanged.
					String curMsm = message.replace("xxx", name).replace("XXX", name);
					Log.d("check",i+" "+curMsm);
						try {
							smsManager = SmsManager.getDefault();
							// divideMessage splits text too long for one SMS into parts;
							// sendReceiver learns the part count before any part is sent, and
							// every part goes only to the contact's first stored number.
							List<String> msms = smsManager.divideMessage(curMsm);
							mChildSmsCount = msms.size();
							sendReceiver.setDevide(msms.size());
							for(String msm:msms){
								smsManager.sendTextMessage(
										contactData.getContactNumber().get(0),
										null, msm, sentPi, delPi);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
									
				}

			}
			// This thread has no target Runnable, so super.run adds no work.
			super.run();
		}

	}

	private SmsManager smsManager;
	/**
	 * 读取联系人(带号码)信息
	 */
	private void getContactsByNumber() {
		new Thread() {
			@Override
			public void run() {
			
				try {
					ContentResolver cr = getContentResolver();
					//联系人信息
					String select = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
							+ Contacts.HAS_PHONE_NUMBER + "=1) AND ("
							+ Contacts.DISPLAY_NAME + " != '' ))";
			        Uri uriCall = Contacts.CONTENT_URI;
			        Cursor cur = cr.query(uriCall, null, select, null, "display_name COLLATE LOCALIZED ASC");
					
					// The adapter already wraps this same list, but the list is only attached to
					// the ListView on MSG_LOAD_CONTACT_OVER, after loading ends.
					while (cur.moveToNext()) {
						ContactData contact= new ContactData();
						String name = cur
								.getString(cur
										.getColumnIndex(Contacts.DISPLAY_NAME));
						contact.setContactName(name);
						String contactId = cur.getString(cur
								.getColumnIndex(Contacts._ID));
						
						// 根据id读取号码
						Cursor phones = cr.query(Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = " + contactId, null,
								null);
						while (phones.moveToNext()) {
							String strPhoneNumber = phones.getString(phones
									.getColumnIndex(Phone.NUMBER));
							contact.addNumber(strPhoneNumber);
						}
						phones.close();
						contacts.add(contact);						
					}
					cur.close();

				} catch (Exception e) {
					Log.e(TAG, "Error while loading conversation", e);
				}
				finally
				{
					// Posting from finally ensures the dialog is dismissed and the list attached
					// even after an error.
					handler.sendEmptyMessage(Constants.MSG_LOAD_CONTACT_OVER);
				}
			}

		}.start();
	}

	/**
	 * 建立对话框
	 * 
	 * @return 对话框
	 * @see Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog returnDialog;
		switch (id) {
		case Constants.MSG_SHOW_LOADING: {
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getResources().getString(R.string.loading_contact));
			mDialog.setIndeterminate(true);
			// Not cancelable, so the user waits for MSG_LOAD_CONTACT_OVER.
			mDialog.setCancelable(false);
			returnDialog = mDialog;
			break;
		}
		default:
			returnDialog = super.onCreateDialog(id);
		}
		return returnDialog;
	}

	/**
	 * 联系人(带号码)
	 */
	private void populateContactListWithNumber() {
		getContactsByNumber();
		// The loader thread is already running; the adapter shares the contacts list and sees its
		// entries once MSG_LOAD_CONTACT_OVER attaches it.
		adapter = new ContactAdapter(this, contacts, handler);
	}
	
    
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//初始化联系人完成
			case Constants.MSG_LOAD_CONTACT_OVER:
				mContactList.setAdapter(adapter);
				//点击列表获取焦点
				mContactList.setFocusableInTouchMode(true);
				mContactList.setFocusable(true);
				mContactList.requestFocus();
				//打开快速定位滚动条
				mContactList.setFastScrollEnabled(true);
				dismissDialog(Constants.MSG_SHOW_LOADING);
				break;
			case Constants.MSG_LOAD_CONTACT:
				// Starts another loader thread appending to the same contacts list and replaces
				// the adapter, which the next MSG_LOAD_CONTACT_OVER attaches.
				populateContactListWithNumber();
				break;
			case Constants.MSG_ADD_RECEIVER:
				totalReceiver++;
				break;
			case Constants.MSG_REDUCE_RECEIVER:
				totalReceiver--;
				
				break;
			case Constants.MSG_DISPLAY_PROGRESS:
				// Hides the list and every button so that only the progress layout stays on screen
				// while sending.
				mContactList.setVisibility(View.GONE);
				mSend.setVisibility(View.GONE);
				mBack.setVisibility(View.GONE);
				progressLay.setVisibility(View.GONE);
				mSelectAll.setVisibility(View.GONE);
				progressLay.setVisibility(View.VISIBLE);
				progress.setMax(totalReceiver);
				Log.d("check","total:"+totalReceiver);
				totalNum = totalReceiver;
				totalReceiver=0;
				progress.setProgress(0);
				// curNum is still 0 here on the first send, so the text starts from zero.
				progressText.setText("正在发送第"+curNum+"条消息，共"+totalNum+"条消息");
				sendReceiver.setHandler(handler);
				// With no contact selected no step arrives, so the screen closes here.
				if(curNum==totalNum){
					finish();
				}
				
				break;
			case Constants.MSG_SEND:
				// Example: with 3 checked contacts totalNum is 3, and the third MSG_SEND raises
				// curNum to 3 and closes the screen.
				curNum++;
				progress.setProgress(curNum);
				progressText.setText("正在发送第"+curNum+"条消息，共"+totalNum+"条消息");
				if(curNum==totalNum){
					finish();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Must pair with the two registerReceiver calls in initial; unregistering a receiver that is
	 * not registered throws IllegalArgumentException.
	 */
	private void unRegisterReceiver(){
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveredReceiver);
	}
	@Override
	public void onDestroy() {		
		unRegisterReceiver();
		super.onDestroy();
	}
}
