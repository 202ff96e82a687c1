/*
 * Splash screen that checks for a newer app version before moving on to ExampleActivity. onCreate
 * starts a worker thread that posts a version request and shows a loading dialog. When the request
 * ends, the worker sends a message to the handler on the UI thread. The handler reads the JSON
 * reply and shows either the optional or the mandatory update dialog, or schedules a 3-second
 * timer that opens the main screen. The handler sets mIsMandatory, mNewVersionUrl and mNewVersion
 * before calling showDialog, so onPrepareDialog and the button listeners read the values from the
 * latest reply.
 */
package com.brararo.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.brararo.sms.net.NewVersionService;
import com.brararo.sms.util.Constants;
import com.brararo.sms.util.Constants.UiCommand;
import com.brararo.sms.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialActivity extends Activity{
	
	private final int MSG_TO_MAIN = 100;
	private final int MSG_REGISTER_TRIP = 1;
	private final int MSG_UPDATE_TRIP = 2;
	private final int MSG_MANDARY_UPDATE_TRIP = 3;
	private Timer timer;
	private TimerTask task;
	private AlertDialog mConfirmRegisterDialog = null;
	private AlertDialog mConfirmUpdateDialog = null;
	private AlertDialog mConfirmMandaryUpdateDialog = null;
	private ProgressDialog mProgressDialog = null;
	private int mIsMandatory = 1;
	private String mNewVersion = "1.0.1";
	private String mNewVersionUrl = "http://www.sms-updates.example/soft/android/BraraRoSMS.apk";
	GetVersionInfoThread mGetVersionInfoThread;
	
	/**
	 * The Handler is bound to the looper of the thread that builds the activity. Messages from the
	 * timer thread and the worker thread are therefore handled on the UI thread, where dialogs and
	 * activity starts can run.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TO_MAIN:
				startMainActivity();
				break;
			case GetVersionInfoThread.MSG_VERSION_INFO_RECEIVED:
				JSONObject reponse = mGetVersionInfoThread.getResponse();
				// A null reply still lets the splash move on after the usual delay.
				if (reponse == null) {
					initialTimer();
					return ;
				}
				// optInt gives 0 and optString gives an empty string when a key is missing. A
				// reply without newVersionUrl therefore fails the length check and falls to the
				// timer. For example, isMandatory 0 with a 20-character URL shows the optional
				// dialog, and isMandatory 1 with the same URL shows the mandatory one.
				mIsMandatory = reponse.optInt("isMandatory");
				mNewVersionUrl = reponse.optString("newVersionUrl");
				mNewVersion = reponse.optString("newVersion");
				if (mIsMandatory == 0 && mNewVersionUrl!= null && mNewVersionUrl.length() > 5) {
					showDialog(MSG_UPDATE_TRIP);
				} else if (mIsMandatory != 0 && mNewVersionUrl!= null && mNewVersionUrl.length() > 5) {
					showDialog(MSG_MANDARY_UPDATE_TRIP);
				} else {
					initialTimer();
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * The activity finishes after the start, so Back from the main screen does not return here.
	 */
	private void startMainActivity() {
		Intent intent = new Intent(InitialActivity.this,ExampleActivity.class);
		startActivity(intent);
		this.finish();
	}
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature only takes effect before content is set, so this call comes before
    	// setContentView.
    	setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mGetVersionInfoThread = new GetVersionInfoThread();
        mGetVersionInfoThread.start();
        showDialog(Constants.MSG_SHOW_LOADING);
    }
    private void initialTimer() {
    	timer = new Timer();
        // The task cancels its own Timer after the single run, which ends the timer thread once
        // MSG_TO_MAIN is sent.
        task = new TimerTask(){
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_TO_MAIN);
				timer.cancel();
			}
        };
        timer.schedule(task, 3000);
    }
    private void setFullscreen() {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    /**
     * Any nonzero flag selects the mandatory wording. Both strings are formatted with the
     * installed and new version.
     */
    private String getTripMessage(int isMandantory, String oldVersion, String newVersion) {
    	if (isMandantory == 0) {
    		return getString(R.string.update_tip, oldVersion, newVersion);
    	}
    	return getString(R.string.update_mandatory_tip, oldVersion, newVersion);
	}
    
    /**
     * This runs on every showDialog, so the message is refreshed from the fields even though the
     * dialog object is reused. MSG_UPDATE_TRIP falls through, and the text depends on
     * mIsMandatory, not on the dialog id.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
    	switch (id) {
		case MSG_UPDATE_TRIP:
			
		case MSG_MANDARY_UPDATE_TRIP:
			String tripString = getTripMessage(mIsMandatory, Util.getAppVersion(this), mNewVersion);
			
			AlertDialog updateDialog = (AlertDialog)dialog;
			updateDialog.setMessage(tripString);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
		switch (id) {
		case MSG_UPDATE_TRIP:
			mConfirmUpdateDialog = new AlertDialog.Builder(InitialActivity.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.update_tip) //由参数值控制
            .setPositiveButton(R.string.update_download_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent = new Intent(InitialActivity.this, NewVersionService.class);
                	intent.putExtra("name", "newversion");
                	intent.putExtra("url", mNewVersionUrl);
                	startService(intent);
                	// With the flag exactly 1, the dialog stays and the user remains here while
                	// NewVersionService runs. Any other value continues to the main screen.
                	if(mIsMandatory != 1){
                		startMainActivity();
						dismissDialog(MSG_UPDATE_TRIP);
                	}
                }
            })
            .setNegativeButton(R.string.update_download_latter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
					// A flag of 1 ends the process instead of continuing without the update.
					if (mIsMandatory == 1) {
						System.exit(0);
					} else {
						startMainActivity();
						dismissDialog(MSG_UPDATE_TRIP);
					}
                }
            })
            .create();
			dialog = mConfirmUpdateDialog;
			break;
		case MSG_MANDARY_UPDATE_TRIP:
			mConfirmMandaryUpdateDialog = new AlertDialog.Builder(InitialActivity.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.update_tip) //由参数值控制
            .setPositiveButton(R.string.update_download_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent = new Intent(InitialActivity.this, NewVersionService.class);
                	intent.putExtra("name", "newversion");
                	intent.putExtra("url", mNewVersionUrl);
                	startService(intent);
                	if(mIsMandatory != 1){
                		startMainActivity();
                		dismissDialog(MSG_MANDARY_UPDATE_TRIP);
                	}
                }
            })
            .setNegativeButton(R.string.update_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	if (mIsMandatory == 1) {
                		// A flag of 1 closes only this activity, so the app does not continue to
                		// the main screen.
                		finish();
                	} else {
                		startMainActivity();
                		dismissDialog(MSG_MANDARY_UPDATE_TRIP);
                	}
                }
            })
            .create();
			dialog = mConfirmMandaryUpdateDialog;
			break;
		case Constants.MSG_SHOW_LOADING:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getResources().getString(R.string.loading));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			dialog = mProgressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
    
	/**
	 * The constructor runs on the creating thread, which is the UI thread from onCreate, so it can
	 * show the loading dialog there.
	 */
	private class GetVersionInfoThread extends Thread {
		private JSONObject mReponse;
		public static final int MSG_VERSION_INFO_RECEIVED = UiCommand.NEW_VERSION_CHECK;
		GetVersionInfoThread() {
			InitialActivity.this.showDialog(Constants.MSG_SHOW_LOADING);
		}
		public JSONObject getResponse() {
			return mReponse;
		}
		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			JSONObject body = new JSONObject();
			// A JSONException is only printed, and the request is still sent with whatever fields
			// were added.
			try {
				jsonObject.put("reqId", 1002);
				jsonObject.put("action", 1);
				body.put("username", "demo_user");
				body.put("password", "PASSWORD_PLACEHOLDER");
				body.put("clientType", 2);
				body.put("clientVersion", Util.getAppVersion(InitialActivity.this));
				
				jsonObject.put("body", body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The reply is stored before the message is sent, so the handler's getResponse call
			// sees it.
			mReponse = Util.sendJSONToServer("getVersionServlet", jsonObject, 10000);
			InitialActivity.this.handler.sendEmptyMessage(MSG_VERSION_INFO_RECEIVED);
		}
	}
	
}
