/*
 * Checks what the start-up sync launched by MainActivity writes: major and minor roads, events,
 * advisories and preference flags, plus the push registration and the polling alarm. Some tests
 * change server.data between launches to see which parts are fetched again, and one sets the
 * server failing to show the app keeps running with empty lists.
 */
package com.priletix.mmdatrafficnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The start-up sync from the traffic server into the database. */
public class SyncTest extends AppTestSupport {

	@Test
	public void startUpSyncFillsTheDatabaseRegistersAndSchedulesPolling() throws Exception {
		syncFromServer();
		// Registration finishes in the background, so the test waits for the is_registered flag
		// before checking anything.
		waitUntil(() -> app.getSharedPreferences("mmda_navigator_prefs", 0).getBoolean("is_registered", false));

		assertEquals(3, count("SELECT * FROM major_road"));
		assertEquals(7, count("SELECT * FROM minor_road WHERE road_id='1'"));
		assertEquals(1, count("SELECT * FROM events WHERE name='INC Centennial' AND event_loc='Philippine Arena'"));
		assertEquals(3, count("SELECT * FROM events_road WHERE road_id='1'"));
		// the active advisories, the EB one left out
		assertEquals(4, count("SELECT * FROM advisory WHERE status='a'"));
		assertEquals(0, count("SELECT * FROM advisory WHERE route='EB'"));
		// The stored last-update time takes the server's lastUpdate value.
		assertEquals("2026-12-10 08:00:00",
				app.getSharedPreferences("mmda_navigator_prefs", 0).getString("advisories_last_update", null));
		// Exactly one registration reaches the server, and an alarm is scheduled for polling.
		assertEquals(1, server.registered.size());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void roadsAreFetchedOnlyOnce() throws Exception {
		syncFromServer();
		// A road renamed on the server after the first sync must not reach the table on a second
		// launch, since roads are not fetched again.
		server.data.getJSONArray("majorRoads").getJSONObject(0).put("name", "Epifanio de los Santos Avenue");
		Robolectric.setupActivity(MainActivity.class);
		settle(1000);
		assertEquals(0, count("SELECT * FROM major_road WHERE name='Epifanio de los Santos Avenue'"));
	}

	@Test
	public void roadsFetchedInPartAreFetchedAgain() throws Exception {
		// Without NLEX's minor roads the sync stores only the other roads' 10 minor rows and
		// leaves is_road_synced false; putting them back and launching again fetches the roads
		// anew, up to 13 rows with the flag set.
		JSONObject nlex = server.data.getJSONArray("majorRoads").getJSONObject(2);
		Object minorRoads = nlex.remove("minorRoads");
		Robolectric.setupActivity(MainActivity.class);
		waitUntil(() -> count("SELECT * FROM minor_road") == 10 && count("SELECT * FROM events_road") == 3);
		settle(500);
		assertFalse(app.getSharedPreferences("mmda_navigator_prefs", 0).getBoolean("is_road_synced", false));

		nlex.put("minorRoads", minorRoads);
		Robolectric.setupActivity(MainActivity.class);
		waitUntil(() -> count("SELECT * FROM minor_road") == 13
				&& app.getSharedPreferences("mmda_navigator_prefs", 0).getBoolean("is_road_synced", false));
	}

	@Test
	public void serverErrorLeavesTheAppRunningWithEmptyLists() throws Exception {
		// With every request failing the activity keeps running, nothing is stored, the road flag
		// stays false and both lists are empty.
		server.failing = true;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		settle(1500);
		assertFalse(main.isFinishing());
		assertEquals(0, count("SELECT * FROM major_road") + count("SELECT * FROM advisory"));
		assertFalse(app.getSharedPreferences("mmda_navigator_prefs", 0).getBoolean("is_road_synced", false));

		main.findViewById(R.id.roadwatch).performClick();
		ListView roads = (ListView) open(nextStarted(main)).findViewById(R.id.roadwatchListview);
		assertEquals(0, roads.getAdapter().getCount());
		assertTrue(((ListView) main.findViewById(R.id.advisoriesListview)).getAdapter().isEmpty());
	}
}
