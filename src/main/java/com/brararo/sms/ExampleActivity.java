/*
 * Loads a list of example messages from a server and shows them; tapping one, or the edit-by-self
 * action, opens EditMessageActivity with that text in the "content" extra. Creating
 * GetMessagesThread shows the loading dialog on the UI thread. Its run builds a JSON request,
 * sends it through Util, turns the reply into row maps and passes them to the handler, which
 * appends them to the adapter's list or reports an error. onCreateDialog builds the loading dialog
 * and an edit dialog whose confirm button opens the editor with the typed text.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brararo.sms.util.Constants;
import com.brararo.sms.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleActivity extends Activity {
	/**
	 * Backs the SimpleAdapter: each map's "content" value fills R.id.content in one row. It is
	 * changed only on the UI thread.
	 */
	private List<HashMap<String, Object>> mMessageList;
	private ProgressDialog mDialog;
	private ListView listView ;
	private SimpleAdapter  adapter ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullscreen();
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.example);
		initial();
	}
	
	private void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void returnSys(View view){
		finish();
	}	

	
	private void initial(){
		listView = (ListView)findViewById(R.id.listView);
		mMessageList = new ArrayList<HashMap<String, Object>>();
		adapter = new SimpleAdapter(this, mMessageList, R.layout.exampleitem,new String[]{"content"}, new int[]{R.id.content});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ExampleActivity.this, EditMessageActivity.class);
				Bundle bundle = new Bundle();
				// The row position indexes mMessageList directly, because the adapter is built on
				// that list.
				bundle.putString("content",(String)mMessageList.get(position).get("content"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		new GetMessagesThread().start();
	}
	
	public void editBySelf(View view){
		Intent intent = new Intent(ExampleActivity.this, EditMessageActivity.class);
		Bundle bundle = new Bundle();
		// Opens the editor with "xxx", the text ContactManagerActivity replaces with each
		// contact's name.
		bundle.putString("content", "xxx");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * GET_RESPONSE_SUCCESS and GET_RESPONSE_ERROR come from GetMessagesThread. GET_RESPONSE_SUCCESS
	 * carries the loaded rows into the adapter's list. Both dismiss the loading dialog, and
	 * GET_RESPONSE_ERROR also reports the failure.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Constants.GET_RESPONSE_SUCCESS:
				// The cast holds because GetMessagesThread sends this message only with its rows
				// list as obj.
				mMessageList.addAll((List<HashMap<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				dismissDialog(Constants.MSG_SHOW_LOADING);
				break;
			case Constants.GET_RESPONSE_ERROR:
				dismissDialog(Constants.MSG_SHOW_LOADING);
				Toast.makeText(ExampleActivity.this,getResources().getString(R.string.load_error) , Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
		
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
		case Constants.MSG_SHOW_LOADING:
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getResources().getString(R.string.loading));
			mDialog.setIndeterminate(true);
			// The user may cancel this dialog with back while loading goes on; the handler
			// dismisses it later either way.
			mDialog.setCancelable(true);
			dialog = mDialog;
			break;
		// showDialog creates this dialog once and reuses it, so the same EditText is shown each
		// time, which is why both buttons clear it.
		case Constants.MSG_SHOW_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.editbyself, null);
			final EditText text = (EditText)view.findViewById(R.id.text);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.editself))
			.setView(view)
			.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(ExampleActivity.this, EditMessageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("content",text.getEditableText().toString());
						intent.putExtras(bundle);
						text.setText("");
						startActivity(intent);			
				}

			})
			.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
						text.setText("");
						dismissDialog(Constants.MSG_SHOW_DIALOG);
					
				}
				
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			
		}
		return dialog;
	}

	private class GetMessagesThread extends Thread{
		
		/**
		 * The constructor runs on the creating thread, the UI thread in initial, so the dialog is
		 * shown there and not in run.
		 */
		GetMessagesThread(){
			showDialog(Constants.MSG_SHOW_LOADING);
		}
		public void run() {
			JSONObject json = new JSONObject();
			JSONObject body = new JSONObject();
			try {
				json.put("reqId",1001);
				json.put("action",1);
				json.put("begin",0);
				json.put("end", 20);
				body.put("username", "demo_user");
				body.put("password", "PASSWORD_PLACEHOLDER");
				body.put("clientType", 2);
				body.put("clientVersion", "0.1");
				json.put("body", body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        // Blocks this worker thread until Util returns; the reply goes through
	        // Util.getMessages to become row maps.
	        JSONObject data = Util.sendJSONToServer("sms", json, 10000);
	        List<HashMap<String, Object>> list = Util.getMessages(data, ExampleActivity.this);
	        // A null list means loading failed and gets the error path (GET_RESPONSE_ERROR).
	        if(list!=null){
		        List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		        for(int i=0;i<list.size();i++){
		        	HashMap<String, Object> map = list.get(i);
		        	// The worker only collects the rows; the UI thread adds them to the adapter's
		        	// list when GET_RESPONSE_SUCCESS is handled.
		        	rows.add(map);
		        	// Clears each entry of the returned list as it is copied into rows.
		        	list.set(i, null);
		        	Log.d(Constants.TAG, (String) map.get("content"));
		        }
		        // obtainMessage stores rows in obj, which the handler casts back to the row list.
		        handler.sendMessage(handler.obtainMessage(Constants.GET_RESPONSE_SUCCESS, rows));
	        }else{
	        	handler.sendEmptyMessage(Constants.GET_RESPONSE_ERROR);
	        	
	        }
		}
		
	}
}
