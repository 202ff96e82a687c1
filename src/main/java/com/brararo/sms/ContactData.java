package com.brararo.sms;

import java.util.ArrayList;

/**
 * 联系人：姓名、号码列表以及是否被选中
 */
public class ContactData {

	private String contactName;
	private ArrayList<String> contactNumber = new ArrayList<String>();
	private boolean checked = false;

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public ArrayList<String> getContactNumber() {
		return contactNumber;
	}

	public void addNumber(String number) {
		contactNumber.add(number);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
