/*
 * Hosts the three main tabs in a pager and, on creation, starts the sync with the server when
 * online. Road data arrives as a tree: the major-road and event listings each fan out into one
 * request per stored row. A shared count of pending requests marks the roads synced in preferences
 * only when all of them succeed. Advisories are fetched on every online launch, and push
 * registration repeats until the server has accepted one. A repeating NotifyReceiver alarm is set
 * on every creation.
 */
package com.priletix.mmdatrafficnavigator;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.priletix.mmdatrafficnavigator.adapter.CommonPagerAdapter;
import com.priletix.mmdatrafficnavigator.api.RestClientAPI;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.fragment.AdvisoriesFragment;
import com.priletix.mmdatrafficnavigator.fragment.HomeFragment;
import com.priletix.mmdatrafficnavigator.fragment.InfoFragment;
import com.priletix.mmdatrafficnavigator.interfaces.Events;
import com.priletix.mmdatrafficnavigator.interfaces.MajorRoad;
import com.priletix.mmdatrafficnavigator.service.NotifyReceiver;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements Constants, ActionBar.TabListener {

	private static final String TAG = "MainActivity";
	/**
	 * Read by onTabSelected, so it is assigned before any tab is added.
	 */
	ViewPager viewPager;
	DatabaseHelper dbHelper;
	AppUtils utils;
	SharedPreferences prefs;
	/**
	 * Road-sync requests not yet answered: 2 for the two listings, plus one for each minor-road or
	 * event-road request they fan out to.
	 */
	int roadRequests;
	/**
	 * Once any road request fails this stays set for the life of the activity, so the roads are
	 * not marked synced even if every other request succeeds.
	 */
	boolean roadSyncFailed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		dbHelper = new DatabaseHelper(this);
		utils = new AppUtils(this);
		prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new HomeFragment());
		fragments.add(new AdvisoriesFragment());
		fragments.add(new InfoFragment());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSupportActionBar().setSelectedNavigationItem(position);
			}
		});

		for (String title : new String[] { "HOME", "ADVISORIES", "INFO" }) {
			ActionBar.Tab tab = getSupportActionBar().newTab();
			tab.setText(title);
			tab.setTabListener(this);
			getSupportActionBar().addTab(tab);
		}

		RestClientAPI.setBaseURL(this);
		// Offline, nothing is requested and no flag changes, so the sync and registration are
		// retried on a later online launch; the alarm below is still scheduled.
		if (utils.isInternetOn()) {
			if (!prefs.getBoolean(IS_ROAD_SYNCED, false)) {
				roadRequests = 2;
				getMajorRoads();
				getEvents();
			}
			getAdvisories();
			if (!prefs.getBoolean(IS_REGISTERED, false)) {
				registerDevice();
			}
		}
		scheduleNotifyReceiver();
	}

	private void getMajorRoads() {
		RestClientAPI.majorRoadListing(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dbHelper.insertMajorRoadJSON(response);
				// Fans out over every major road the database holds after the insert, one
				// minor-road request each.
				ArrayList<MajorRoad> roads = dbHelper.getAllMajorRoads();
				// Children are counted before this listing reports done, so the counter cannot
				// reach zero while they are pending. Example: start at 2; 3 major roads make 5,
				// and done makes 4; 1 event makes 5, and done makes 4; the four child successes
				// bring it to 0 and mark the roads synced.
				roadRequests += roads.size();
				for (MajorRoad road : roads) {
					getMinorRoads(road.getId());
				}
				roadRequestDone(true);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.v(TAG, "majorRoads onFailure: " + response);
				// After a failed listing no minor roads are requested, and the failure alone keeps
				// the roads unsynced.
				roadRequestDone(false);
			}
		});
	}

	/** the roads count as synced once every request of the sync has succeeded */
	private void roadRequestDone(boolean succeeded) {
		roadSyncFailed |= !succeeded;
		if (--roadRequests == 0 && !roadSyncFailed) {
			prefs.edit().putBoolean(IS_ROAD_SYNCED, true).commit();
		}
	}

	private void getMinorRoads(final String id) {
		RestClientAPI.minorRoadListing(id, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dbHelper.insertMinorRoadJSON(id, response);
				roadRequestDone(true);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				roadRequestDone(false);
			}
		});
	}

	private void getEvents() {
		RestClientAPI.eventsListing(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dbHelper.insertEventJSON(response);
				ArrayList<Events> events = dbHelper.getAllEvents();
				roadRequests += events.size();
				for (Events event : events) {
					getEventRoads(event.getId());
				}
				roadRequestDone(true);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				roadRequestDone(false);
			}
		});
	}

	private void getEventRoads(final String id) {
		RestClientAPI.eventsRoadListing(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dbHelper.insertEventsRoadJSON(id, response);
				roadRequestDone(true);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				roadRequestDone(false);
			}
		}, id);
	}

	private void getAdvisories() {
		RestClientAPI.advisoryListing(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Both fields are read before anything is stored, so a malformed body stores
				// nothing and leaves the advisory sync marker as it was.
				try {
					JSONObject jsonObject = new JSONObject(response);
					String lastUpdate = jsonObject.getString(LAST_UPDATE);
					dbHelper.insertAdvisoryJSON(jsonObject.getString(ADVISORIES), lastUpdate);
					utils.setPrefsAdvisoriesSynced(getApplicationContext(), lastUpdate);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.v(TAG, "advisories onFailure: " + response);
			}
		});
	}

	private void registerDevice() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return GoogleCloudMessaging.getInstance(getApplicationContext()).register(GPROJECT_ID);
				} catch (IOException e) {
					Log.v(TAG, "register failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String regid) {
				// When registration fails the server call is skipped, the flag stays false, and
				// the next online launch tries again.
				if (regid == null) {
					return;
				}
				// Only success is handled: the flag is set once the server accepts the id, and any
				// other outcome leaves it for the next launch.
				RestClientAPI.registerGCM(regid, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						prefs.edit().putBoolean(IS_REGISTERED, true).commit();
					}
				});
			}
		}.execute();
	}

	private void scheduleNotifyReceiver() {
		// Request code 0 and the same intent give the same PendingIntent on every launch, so
		// setting the alarm again replaces the earlier one rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(this, NotifyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Fires at once, then about every fifteen minutes, waking the device if it is asleep;
		// inexact timing lets the system batch it with other alarms.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
