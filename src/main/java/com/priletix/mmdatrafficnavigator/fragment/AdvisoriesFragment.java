/*
 * Shows the active advisories stored in the local SQLite table as a list, with a search box that
 * narrows the list by road name or message text. onCreateView binds the list and search views, and
 * onActivityCreated then creates the database helper and progress dialog, wires the listeners and
 * does the first full load. An editor action on the search box goes through checkKeyword to
 * loadQueryAdvisories, and the clear icon empties the box and reloads everything. Both loads open
 * a readable database, copy three columns into parallel lists, close the database and install a
 * new adapter.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.adapter.AdvisoryListAdapter;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;

import java.util.ArrayList;

public class AdvisoriesFragment extends Fragment implements Constants {
	ListView listview;
	EditText searchText;
	ImageView clearIcon;
	DatabaseHelper dbHelper;
	/**
	 * Reassigned and closed again on every load, so it is open only while a query runs.
	 */
	SQLiteDatabase database;
	AdvisoryListAdapter adapter;
	/**
	 * Shown only by a keyword search, but dismissed at the end of both loads, including the first
	 * full load where it was never shown.
	 */
	ProgressDialog dialog;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_advisories, null);
		listview = (ListView) layout.findViewById(R.id.advisoriesListview);
		// The empty view appears whenever the installed adapter has no rows, for example after a
		// search that matches nothing.
		listview.setEmptyView(layout.findViewById(R.id.empty_list_item));

		searchText = (EditText) layout.findViewById(R.id.searchText);
		clearIcon = (ImageView) layout.findViewById(R.id.clearIcon);
		return layout;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both objects must exist before loadAllAdvisories runs at the end of this method, because
		// that method queries through the helper and dismisses the dialog.
		dbHelper = new DatabaseHelper(getActivity());
		dialog = new ProgressDialog(getActivity());

		searchText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView tv, int actionId,
							KeyEvent event) {
						// Any editor action starts a search, whatever the action id. Returning
						// false leaves the event unconsumed, so the keyboard's default action
						// still runs.
						checkKeyword();
						return false;
					}
				});

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A transparent drawable hides the clear icon while the box is empty and keeps the
				// view in place.
				if (s.length() == 0) {
					clearIcon.setImageDrawable(getResources().getDrawable(
							android.R.color.transparent));
				} else {
					clearIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_clear));
				}
				// A separate clearText view is also hidden when the box is empty and shown when it
				// has text.
				getView().findViewById(R.id.clearText).setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		clearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearIcon.setImageDrawable(getResources().getDrawable(
						android.R.color.transparent));
				// Setting the text to empty also fires onTextChanged with length 0, which hides
				// the icon and the clearText view again.
				searchText.setText("");
				loadAllAdvisories();
			}
		});

		loadAllAdvisories();
	}

	private void checkKeyword() {
		String keyword = searchText.getText().toString();

		// Only an exactly empty string is refused, so a keyword of spaces still runs a query for
		// that literal text.
		if (keyword.equals("")) {
			Toast.makeText(getActivity(), "Please fill-in the search text...",
					Toast.LENGTH_SHORT).show();
		} else {
			loadQueryAdvisories(keyword);
		}
	}

	/**
	 * 
	 * Load all saved active Advisories
	 */
	private void loadAllAdvisories() {
		// The three lists are parallel: index i in each belongs to the same row, and the adapter
		// receives them in this order.
		ArrayList<String> message = new ArrayList<String>();
		ArrayList<String> type = new ArrayList<String>();
		ArrayList<String> date = new ArrayList<String>();

		database = dbHelper.getReadableDatabase();
		// Keeps rows with status 'a' and a non-empty route other than EB or WB, newest log_date
		// first.
		Cursor cursor = database.rawQuery("SELECT * FROM advisory WHERE status='a' AND route <> '' AND (route <> 'EB' AND route <> 'WB')  ORDER BY log_date DESC",
				null);
		while (cursor.moveToNext()) {
			message.add(cursor.getString(cursor.getColumnIndex("message")));
			type.add(cursor.getString(cursor.getColumnIndex("advisory_type")));
			date.add(cursor.getString(cursor.getColumnIndex("log_date")));
		}

		cursor.close();
		database.close();

		// A new adapter is built for each load instead of refilling the old one.
		adapter = new AdvisoryListAdapter(getActivity(), message, type, date);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		dialog.dismiss();
	}

	/**
	 * 
	 * Load all Advisories containing the specific word
	 * 
	 * @param keyword
	 *            word
	 */
	private void loadQueryAdvisories(String keyword) {
		
		dialog.setMessage("Searching...");
		dialog.show();
		
		ArrayList<String> message = new ArrayList<String>();
		ArrayList<String> type = new ArrayList<String>();
		ArrayList<String> date = new ArrayList<String>();

		database = dbHelper.getReadableDatabase();
		if (keyword.contains("'")) {
			// Doubling each single quote keeps it inside the SQL string literal, so "St. John's"
			// is sent as "St. John''s".
			keyword = keyword.replace("'", "''");
		}
		// The keyword may match anywhere in the major road name, the minor road name or the
		// message, and the same status and route rules as the full load still apply. SQLite's LIKE
		// ignores ASCII case, so "edsa" also matches "EDSA".
		Cursor cursor = database
				.rawQuery(
						"SELECT * FROM advisory WHERE status='a' AND route <> '' AND (route <> 'EB' AND route <> 'WB')  AND (major_road_name LIKE '%"
								+ keyword
								+ "%' "
								+ " OR minor_road_name LIKE '%"
								+ keyword
								+ "%' "
								+ " OR message LIKE '%"
								+ keyword
								+ "%')"
								+ " ORDER BY log_date DESC", null);
		while (cursor.moveToNext()) {
			message.add(cursor.getString(cursor.getColumnIndex("message")));
			type.add(cursor.getString(cursor.getColumnIndex("advisory_type")));
			date.add(cursor.getString(cursor.getColumnIndex("log_date")));
		}

		cursor.close();
		database.close();

		adapter = new AdvisoryListAdapter(getActivity(), message, type, date);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		dialog.dismiss();
	}

}
