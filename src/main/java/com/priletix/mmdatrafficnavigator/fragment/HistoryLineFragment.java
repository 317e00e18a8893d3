/*
 * Lists stored advisories in two sections, Active and then Cleared. An optional log_date condition
 * read from shared preferences can narrow both sections. onActivityCreated calls loadList, which
 * runs the active loader (plain or filtered). That loader passes the shared items and advisory
 * lists to its matching cleared loader, and the cleared loader installs the adapter. When the user
 * scrolls to the last row, onScroll calls getPrevious, which queues a Volley request for older
 * cleared advisories. parseAdvisoryUpdates stores the response through the helper and calls
 * loadList again. The isloading and requestedAt fields keep scrolling from firing overlapping or
 * repeated requests.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.adapter.AdvisoriesListAdapter;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.interfaces.Advisory;
import com.priletix.mmdatrafficnavigator.interfaces.Item;
import com.priletix.mmdatrafficnavigator.interfaces.NewEntryItem;
import com.priletix.mmdatrafficnavigator.interfaces.SectionItem;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryLineFragment extends Fragment implements Constants,
		AbsListView.OnScrollListener {

	private static final String TAG = "HistoryLineFragment";

	ListView listview;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	AdvisoriesListAdapter adapter;
	ProgressDialog dialog;
	RequestQueue queue;
	ArrayList<Item> items;
	SharedPreferences prefs;
	/**
	 * Set when an end-of-list request starts and cleared on a parsed response, a request error or
	 * missing internet. While true, onScroll requests nothing.
	 */
	boolean isloading = false;
	/**
	 * The server offset for the next page of cleared advisories, read fresh in getPrevious from
	 * the count of cleared rows already stored.
	 */
	int initialStart;
	int initialEnd = 30;
	/**
	 * The list length at the last request. onScroll asks again only once the length changes, and
	 * it is reset to 0 when there is no internet so a later scroll can retry.
	 */
	int requestedAt;
	/**
	 * Collects the Advisory objects of both sections in list order. It is rebuilt by each active
	 * loader and added to by the cleared loaders.
	 */
	ArrayList<Advisory> advisory;
	/**
	 * Counts the rows of one section only. Each cleared loader replaces it, so its size tells
	 * whether that section found anything.
	 */
	ArrayList<String> statuses;
	/**
	 * The server base address taken from the database helper, replaced by a built-in default when
	 * the helper returns null or an empty string.
	 */
	String USE_BASE_URL;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_history, null);
		listview = (ListView) layout.findViewById(R.id.historyListview);
		listview.setEmptyView(layout.findViewById(R.id.empty_list_item));
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbHelper = new DatabaseHelper(getActivity());
		dialog = new ProgressDialog(getActivity());
		queue = Volley.newRequestQueue(getActivity());
		// Registered before the first load, so the list's scroll callbacks reach onScroll from the
		// first layout onward.
		getListView().setOnScrollListener(this);
		USE_BASE_URL = dbHelper.getBaseURL();
		if (TextUtils.isEmpty(USE_BASE_URL)) {
			USE_BASE_URL = "http://traffic.example/tc_api/";
		}
		loadList();
	}

	private void loadList() {

		Log.d(TAG, "loadList");

		String filter = "";
		prefs = getActivity().getSharedPreferences("mmda_navigator_prefs", Context.MODE_PRIVATE);
		if (prefs != null) {
			// A missing key gives null, which selects the unfiltered path below.
			filter = prefs.getString("filter_by", null);
		}

		// The stored text is placed directly after "log_date" in the WHERE clause, so it must be a
		// complete comparison tail for that column.
		if (filter == null) {
			loadActiveAdvisories();
		} else {
			loadActiveAdvisoriesByFilter(filter);
		}

	}

	/**
	 * 
	 * Load active Advisories
	 */
	private void loadActiveAdvisories() {

		// The active loader starts fresh lists. The cleared loader called at the end appends to
		// the same items and advisory lists.
		items = new ArrayList<Item>();
		advisory = new ArrayList<Advisory>();
		statuses = new ArrayList<String>();

		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM advisory WHERE status='a' AND route <> '' AND (route <> 'EB' AND route <> 'WB')  ORDER BY log_date DESC",
				null);
		// The section header is added before it is known whether any rows follow. It is removed
		// below if none do.
		items.add(new SectionItem("Active"));
		while (cursor.moveToNext()) {
			Advisory ad = new Advisory();
			ad.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			ad.setType(cursor.getString(cursor.getColumnIndex("advisory_type")));
			ad.setDate(cursor.getString(cursor.getColumnIndex("log_date")));
			ad.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			advisory.add(ad);

			String message = cursor.getString(cursor
					.getColumnIndex("message"));
			String type = cursor.getString(cursor
					.getColumnIndex("advisory_type"));
			String date = cursor.getString(cursor.getColumnIndex("log_date"));
			String status = cursor.getString(cursor.getColumnIndex("status"));

			statuses.add(cursor.getString(cursor.getColumnIndex("status")));

			items.add(new NewEntryItem(message, type, status, date));

		}

		cursor.close();
		database.close();

		// With no active rows, the last item is the "Active" header just added, so removing it
		// drops the empty section.
		if (statuses.size() == 0) {
			items.remove(items.size() - 1);
		}

		// Must run last: it appends the Cleared section to items and is where the adapter is
		// finally built.
		loadClearedAdvisories();
	}

	private void loadClearedAdvisories() {

		statuses = new ArrayList<String>(); // check count

		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM advisory WHERE status='c' AND route <> '' AND (route <> 'EB' AND route <> 'WB')  ORDER BY log_date DESC",
				null);

		items.add(new SectionItem("Cleared"));
		while (cursor.moveToNext()) {
			Advisory ad = new Advisory();
			ad.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			ad.setType(cursor.getString(cursor.getColumnIndex("advisory_type")));
			ad.setDate(cursor.getString(cursor.getColumnIndex("log_date")));
			ad.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			advisory.add(ad);

			String message = cursor.getString(cursor
					.getColumnIndex("message"));
			String type = cursor.getString(cursor
					.getColumnIndex("advisory_type"));
			String date = cursor.getString(cursor.getColumnIndex("log_date"));
			String status = cursor.getString(cursor.getColumnIndex("status"));

			statuses.add(cursor.getString(cursor.getColumnIndex("status")));

			items.add(new NewEntryItem(message, type, status, date));
		}

		cursor.close();
		database.close();

		// Example: 3 active and 0 cleared rows give [Active, 3 entries, Cleared], and removing the
		// last item leaves [Active, 3 entries].
		if (statuses.size() == 0) {
			items.remove(items.size() - 1);
		}

		// The first visible position is read before the adapter is replaced. The list is then
		// placed one row further down: if row 10 was first visible, row 11 is put at the top edge.
		int currentPosition = listview.getFirstVisiblePosition();

		adapter = new AdvisoriesListAdapter(getActivity(), items);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listview.setSelectionFromTop(currentPosition + 1, 0);
	}

	/**
	 * 
	 * Load active Advisories matching the log date filter
	 */
	private void loadActiveAdvisoriesByFilter(String filter) {

		Log.d(TAG, "filter: " + filter);

		items = new ArrayList<Item>();
		advisory = new ArrayList<Advisory>();
		statuses = new ArrayList<String>();

		database = dbHelper.getReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"SELECT * FROM advisory WHERE status='a' AND log_date "
								+ filter
								+ " AND route <> '' AND (route <> 'EB' AND route <> 'WB')  ORDER BY log_date DESC",
						null);
		items.add(new SectionItem("Active"));
		while (cursor.moveToNext()) {
			Advisory ad = new Advisory();
			ad.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			ad.setType(cursor.getString(cursor.getColumnIndex("advisory_type")));
			ad.setDate(cursor.getString(cursor.getColumnIndex("log_date")));
			ad.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			advisory.add(ad);

			String message = cursor.getString(cursor
					.getColumnIndex("message"));
			String type = cursor.getString(cursor
					.getColumnIndex("advisory_type"));
			String date = cursor.getString(cursor.getColumnIndex("log_date"));
			String status = cursor.getString(cursor.getColumnIndex("status"));

			statuses.add(cursor.getString(cursor.getColumnIndex("status")));

			items.add(new NewEntryItem(message, type, status, date));

		}

		cursor.close();
		database.close();

		if (statuses.size() == 0) {
			items.remove(items.size() - 1);
		}

		// Uses the same filter text so both sections are narrowed by the same log_date condition.
		loadClearedAdvisoriesByFilter(filter);
	}

	private void loadClearedAdvisoriesByFilter(String filter) {

		statuses = new ArrayList<String>(); // check count

		database = dbHelper.getReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"SELECT * FROM advisory WHERE status='c' AND log_date "
								+ filter
								+ " AND route <> '' AND (route <> 'EB' AND route <> 'WB')  ORDER BY log_date DESC",
						null);

		items.add(new SectionItem("Cleared"));
		while (cursor.moveToNext()) {
			Advisory ad = new Advisory();
			ad.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			ad.setType(cursor.getString(cursor.getColumnIndex("advisory_type")));
			ad.setDate(cursor.getString(cursor.getColumnIndex("log_date")));
			ad.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			advisory.add(ad);

			String message = cursor.getString(cursor
					.getColumnIndex("message"));
			String type = cursor.getString(cursor
					.getColumnIndex("advisory_type"));
			String date = cursor.getString(cursor.getColumnIndex("log_date"));
			String status = cursor.getString(cursor.getColumnIndex("status"));

			statuses.add(cursor.getString(cursor.getColumnIndex("status")));

			items.add(new NewEntryItem(message, type, status, date));

		}

		cursor.close();
		database.close();

		if (statuses.size() == 0) {
			items.remove(items.size() - 1);
		}

		int currentPosition = listview.getFirstVisiblePosition();

		adapter = new AdvisoriesListAdapter(getActivity(), items);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listview.setSelectionFromTop(currentPosition + 1, 0);
	}

	private void getPrevious() {
		Log.d(TAG, "getPrevious");
		// Using the count of stored cleared rows as the offset makes each request continue after
		// the rows already saved. If 80 are stored, the next request asks from offset 80.
		initialStart = dbHelper.getClearedAdvisoriesCount();

		Log.d(TAG, "initial: " + initialStart + " end: " + initialEnd);

		// Without internet, no request is made. Both guards are released so a later scroll to the
		// end can try again.
		if (AppUtils.getInstance(getActivity()).isInternetOn()) {
			new getPreviousAdvisories().execute(initialStart);
		} else {
			Log.d(TAG, "load nothing");
			Toast.makeText(getActivity(), "No internet found...",
					Toast.LENGTH_SHORT).show();
			isloading = false;
			requestedAt = 0;
		}

	}

	/**
	 * 
	 * Parse Advisory JSON from the server and store it.
	 * 
	 * @param response
	 *            JSON data
	 */
	private void parseAdvisoryUpdates(String response) {
		String lastUpdate;
		String serverAdvisories;

		try {

			// The response must be an object with string-valued lastUpdate and advisories. The
			// advisories value is handed to the helper as text.
			JSONObject jsonObject = new JSONObject(response);

			lastUpdate = jsonObject.getString("lastUpdate");
			serverAdvisories = jsonObject.getString("advisories");

			dbHelper.insertAdvisoryJSON(serverAdvisories, lastUpdate);
			// The list is rebuilt from the database so newly stored cleared rows appear. On a
			// JSONException, nothing is stored or reloaded.
			loadList();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Reached after both success and a JSONException, so the loading guard is always released
		// once a response arrives.
		isloading = false;
		dialog.dismiss();
	}

	private ListView getListView() {
		return listview;
	}

	/**
	 * The background step only builds the request and adds it to the Volley queue, then returns
	 * null. The network call and its callbacks are handled by Volley, which delivers callbacks on
	 * the main thread, so this task finishes before any response arrives.
	 */
	class getPreviousAdvisories extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "getPreviousAsyncExec");
			// Any Throwable from showing or setting up the dialog is ignored, so the request is
			// still queued.
			try {
				dialog.show();
				dialog.setMessage("Loading previous advisories...");
				dialog.setCancelable(false);
			} catch (Throwable e) {

			}

		}

		@Override
		protected String doInBackground(Integer... params) {

			Log.d(TAG, "getPreviousAsync");
			isloading = true;

			// Asks for cleared advisories only, starting at initialStart with a fixed page size of
			// 50.
			String url = USE_BASE_URL + "advisories?status=c&offset="
					+ initialStart + "&limit=50";

			Log.d(TAG, "url: " + url);

			JsonObjectRequest getRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							parseAdvisoryUpdates(response.toString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.d("Error.Response-ADVISORIES", "error: "
									+ error);
							Toast.makeText(getActivity(),
									"asyncError connecting to the server",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							isloading = false;
						}
					});
			queue.add(getRequest);

			return null;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// loadedItems equals totalItemCount once the last row is on screen. Example: first visible
		// 25, 5 visible, 30 in total gives 30 == 30, so a request is made if none is in flight and
		// requestedAt is not already 30.
		int loadedItems = firstVisibleItem + visibleItemCount;
		// once per length of the list: a reload that brought nothing new does not ask again
		if ((loadedItems == totalItemCount) && !(isloading)
				&& totalItemCount != 0 && totalItemCount != requestedAt) {
			requestedAt = totalItemCount;

			// have reached the end of the list
			Log.d(TAG, "load more previous");
			initialEnd = initialEnd + 20; // increase end list
			isloading = true;
			getPrevious();
		}

	}

}
