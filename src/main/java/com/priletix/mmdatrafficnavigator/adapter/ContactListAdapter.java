/*
 * Adapts a list of name-and-number contacts to list_item_row_desc rows, with the name in the title
 * text and the number in the time text. A recycled row view is reused when the list passes one in.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.interfaces.ContactNumbers;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {

	Context context;
	ArrayList<ContactNumbers> arryList;

	public ContactListAdapter(Context context, ArrayList<ContactNumbers> arryList) {
		this.context = context;
		// The list is stored, not copied, so later changes to it show once the adapter is
		// notified.
		this.arryList = arryList;
	}

	@Override
	public int getCount() {
		return arryList.size();
	}

	@Override
	public ContactNumbers getItem(int position) {
		return arryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_row_desc, null);
		}
		ContactNumbers contact = getItem(position);
		((TextView) view.findViewById(R.id.txtTitle)).setText(contact.getName());
		((TextView) view.findViewById(R.id.txtTime)).setText(contact.getNumber());
		return view;
	}
}
