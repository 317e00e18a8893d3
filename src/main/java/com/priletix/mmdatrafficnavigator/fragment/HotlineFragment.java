/*
 * Shows a list of contact numbers that the caller supplies through setList before the view is
 * created.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.adapter.ContactListAdapter;
import com.priletix.mmdatrafficnavigator.interfaces.ContactNumbers;

import java.util.ArrayList;

public class HotlineFragment extends Fragment {

	ArrayList<ContactNumbers> arryList;

	/**
	 * Keeps the caller's list by reference. It must be called before onCreateView for the list to
	 * be shown.
	 */
	public void setList(ArrayList<ContactNumbers> arryList) {
		this.arryList = arryList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_hotlines, null);
		ListView lstView = (ListView) layout.findViewById(R.id.listView);
		// With no list set, no adapter is installed and the list view stays empty.
		if (arryList != null) {
			lstView.setAdapter(new ContactListAdapter(getActivity(), arryList));
		}

		return layout;
	}
}
