package com.brararo.sms;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 联系人列表的适配器，每一行是一个 ContactListItemView
 */
public class ContactAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ContactData> contacts;
	private Handler handler;

	public ContactAdapter(Context context, ArrayList<ContactData> contacts, Handler handler) {
		this.context = context;
		this.contacts = contacts;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactListItemView itemView = (ContactListItemView) convertView;
		if (itemView == null) {
			itemView = new ContactListItemView(context, handler);
		}
		itemView.updateView(contacts.get(position));
		return itemView;
	}
}
