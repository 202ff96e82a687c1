/*
 * Shows the template from the "content" extra in an editor, with a live tip giving the character
 * count and how many SMS parts the text needs, and passes the edited text to
 * ContactManagerActivity. setTip runs once after the text is loaded and again on every change.
 * goToContact rejects empty text; otherwise it starts the contact screen and finishes this one.
 */
package com.brararo.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class EditMessageActivity extends Activity {

	private EditText message;
	private String content;
	private ImageView send;
	private TextView tip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullscreen();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editmessage);
		initial();
	}

	private void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	private void setTip(){
		int num_sms;
		int len = message.getText().length();
		// Up to 70 characters fit in one message, so a length of 70 gives 1, 71 gives 2 and 150
		// gives 3.
		num_sms = (len+69)/70;
		if(num_sms>1){
			tip.setText("字符数:"+len+"个,对方会收到"+num_sms+"条信息。");
		}else{
			// Reached only for 0 to 70 characters, so last stays between 0 and 70; 50 characters
			// leave 20.
			int last = 70 - len;
			tip.setText("字符数:"+len+"个,还可以输入"+last+"个字");
		}
	}
	
	private void initial(){
		message = (EditText) findViewById(R.id.message);
		content = getIntent().getExtras().getString("content");
		// The text is set before the watcher is added, so no callback fires for it; the explicit
		// setTip call covers the loaded text.
		message.setText(content);
		send = (ImageView)findViewById(R.id.sendTO);
		tip = (TextView) findViewById(R.id.tip);
		setTip();
		message.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {		
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {			
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				setTip();			
			}
			
		});
	}
	
	public void goBack(View view){
		finish();
	}
	
	public void goToContact(View view){
		content = message.getText().toString();
		if(content==null||content.equals("")){
			Toast.makeText(this, getResources().getString(R.string.sms_tip), Toast.LENGTH_SHORT).show();
		}else{
		Intent intent = new Intent(EditMessageActivity.this, ContactManagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("content",content);
			intent.putExtras(bundle);
			startActivity(intent);
			// Finishing here removes the editor from the back stack, so going back from the
			// contact screen skips it.
			finish();
		}
	}
}
