/*
 * Lists the announcements held in the local database and, when a network is up, refreshes them
 * from the server. The list is drawn from the database at once, then again after a download has
 * been stored and its time saved to preferences. Tapping a row looks the announcement up by id.
 * Its body is shown from the database if present; otherwise it is fetched once, written back and
 * then shown in a dialog.
 */
package com.priletix.mmdatrafficnavigator;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.priletix.mmdatrafficnavigator.adapter.AnnoucementAdapter;
import com.priletix.mmdatrafficnavigator.api.RestClientAPI;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.interfaces.Announcement;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored announcements, refreshed from the server; a row shows its content, fetched once and stored.
 */
public class AnnoucementActivity extends ActionBarActivity {

	private static final String TAG = "AnnoucementActivity";
	ListView listView;
	DatabaseHelper dbHelper;
	AppUtils utils;
	/**
	 * Backs the adapter. loadList replaces it together with the adapter, so a clicked position
	 * indexes the list currently on screen.
	 */
	ArrayList<Announcement> announcements;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hotlines);
		getSupportActionBar().setTitle("Announcements");

		dbHelper = new DatabaseHelper(this);
		utils = new AppUtils(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showAnnouncement(announcements.get(position).getId());
			}
		});
		loadList();

		if (utils.isInternetOn()) {
			RestClientAPI.annoucementListing(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					// One timestamp serves both the stored rows and the sync preference, so the
					// two agree.
					String date = utils.getCurrentDateTime();
					dbHelper.insertAnnoucementJSON(response, date);
					utils.setPrefsAnnoucementSynced(getApplicationContext(), date);
					loadList();
				}

				@Override
				public void onFailure(Throwable e, String response) {
					Log.v(TAG, "onFailure: " + response);
				}
			});
		}
	}

	private void loadList() {
		announcements = dbHelper.getAllAnnoucement();
		listView.setAdapter(new AnnoucementAdapter(announcements, this));
	}

	private void showAnnouncement(final String id) {
		final Announcement announcement = dbHelper.getAnnoucementByID(id);
		// A null body means the content has not been fetched yet; a stored body skips the network.
		if (announcement.getAnnoucement() != null) {
			showContent(announcement);
			return;
		}
		RestClientAPI.annoucementContent(id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					// The response is a JSON object whose announcement field holds the body. A
					// parse failure only prints the trace, and no dialog appears.
					String content = new JSONObject(response).getString("announcement");
					dbHelper.updateAnnoucement(id, content);
					announcement.setAnnoucement(content);
					showContent(announcement);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showContent(Announcement announcement) {
		// The body is rendered as HTML in the dialog message.
		new AlertDialog.Builder(this).setTitle(announcement.getTitle())
				.setMessage(Html.fromHtml(announcement.getAnnoucement()))
				.setPositiveButton("OK", null).show();
	}
}
