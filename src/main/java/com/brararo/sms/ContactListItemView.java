/*
 * Builds one row of the contact picker: it inflates contact_list_item, shows a contact's name and
 * mirrors that contact's checked flag in a check box. updateView binds a ContactData to the row.
 * The check listener writes user changes back into that same object and posts an add or reduce
 * message to the handler given at construction, so the owning screen can count selected receivers.
 * updateView must run before the box is touched, because the listener reads contact.
 */
package com.brararo.sms;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararo.sms.util.Constants;

public class ContactListItemView extends LinearLayout {
	
	private Context context;
	private View view;
	private TextView name;
	private LinearLayout numberLayout;
	private ContactData contact;
	private CheckBox checkBox;
	private Handler handler;
	public ContactListItemView(Context context,Handler handler) {
		super(context);
		this.handler = handler;
		initialize(context);
	}
	private void initialize(Context context)
	{
		this.context=context;
		view = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
		name = (TextView) view.findViewById(R.id.name);
		numberLayout = (LinearLayout) view.findViewById(R.id.numberLayout);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This comparison absorbs the callback fired by updateView's setChecked when a
				// reused row is rebound: the model already holds that state, so no count message
				// is posted and the count never moves twice for one change.
				if(contact.isChecked()!=isChecked)
				{
					contact.setChecked(isChecked);
					if(contact.isChecked())
					{
						// In ContactManagerActivity's handler, MSG_ADD_RECEIVER raises the
						// selected-receiver count and MSG_REDUCE_RECEIVER lowers it.
						handler.sendEmptyMessage(Constants.MSG_ADD_RECEIVER);
					}
					else
					{
						handler.sendEmptyMessage(Constants.MSG_REDUCE_RECEIVER);
					}
				}
			}
		});
		addView(view);
	}
	
	public void updateView(ContactData contact)
	{
		// contact is assigned before setChecked, because setChecked can fire the listener, which
		// reads this field.
		this.contact=contact;
		name.setText(contact.getContactName());
		
		checkBox.setChecked(contact.isChecked());
	}
}
