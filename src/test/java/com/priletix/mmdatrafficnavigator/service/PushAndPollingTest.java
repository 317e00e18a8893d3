/*
 * Feeds push messages through the broadcast receiver into GCMIntentService and fires the polling
 * alarm, then checks the advisory, announcement and traffic tables, the preferences and the posted
 * notification. Advisory pushes build one notification whose lines list the messages, and that
 * notification opens NotifiedAdvisoryActivity. Polling compares the server's lastUpdate with the
 * stored one and, when it has moved, applies the advisory changes and notifies only the changed
 * ones.
 */
package com.priletix.mmdatrafficnavigator.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.priletix.mmdatrafficnavigator.AppTestSupport;
import com.priletix.mmdatrafficnavigator.NotifiedAdvisoryActivity;
import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

/** Push messages, advisory polling, the notified advisories list. */
public class PushAndPollingTest extends AppTestSupport {

	/**
	 * One service instance is kept for all pushes of a test, created on the first, so state it
	 * keeps carries over between pushes.
	 */
	private GCMIntentService service;

	/** a push delivered to GCMBroadcastReceiver, handed to GCMIntentService as the system would */
	private void push(String... extras) {
		// Extras come as key-value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// The broadcast is run by idling the main looper; the service it starts is then checked
		// and its intent handed to onHandleIntent directly.
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		if (service == null) {
			service = Robolectric.buildService(GCMIntentService.class, started).create().get();
		}
		service.onHandleIntent(started);
	}

	/**
	 * Every advisory push names the same road and fields; only action, id, route and message vary.
	 */
	private void pushAdvisory(String action, String id, String route, String message) {
		push("payload_type", "advisory", "action", action, "id", id, "major_road", "EDSA", "minor_road", "Cubao",
				"route", route, "type", "va", "message", message, "status", "a", "latitude", "14.6195",
				"longitude", "121.0532", "log_date", "2026-12-10 09:00:00", "payload_timestamp", "2026-12-10 09:00:01");
	}

	/**
	 * Advisory alerts are read from notification id 1.
	 */
	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/**
	 * The notification's lines are read from its EXTRA_TEXT_LINES array.
	 */
	private static List<CharSequence> lines(Notification notification) {
		return Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
	}

	/** the alarm MainActivity schedules, fired */
	private void poll() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		settle(1500);
	}

	@Test
	public void advisoryPushesInsertUpdateDeleteAndNotify() throws Exception {
		// a delete with nothing to tell posts no alert
		pushAdvisory("delete", "500", "NB", "");
		assertNull(notification());
		// An insert stores the row and posts the alert with its big title.
		pushAdvisory("insert", "501", "NB", "Crash at EDSA Cubao NB");
		assertEquals(1, count("SELECT * FROM advisory WHERE id='501' AND message='Crash at EDSA Cubao NB'"));
		assertEquals("Accident Alert details:", notification().extras.getString(Notification.EXTRA_TITLE_BIG));

		// the same message again is listed once
		pushAdvisory("update", "501", "NB", "Crash at EDSA Cubao NB");
		// A changed message replaces the row's text; the lines hold the first and the changed
		// message, the repeated one only once.
		pushAdvisory("update", "501", "NB", "Crash at EDSA Cubao NB, cleared lane");
		assertEquals(1, count("SELECT * FROM advisory WHERE message='Crash at EDSA Cubao NB, cleared lane'"));
		assertEquals(Arrays.asList("Crash at EDSA Cubao NB", "Crash at EDSA Cubao NB, cleared lane"), lines(notification()));

		// The EB insert is not stored: once 501 is deleted the table is empty.
		pushAdvisory("insert", "502", "EB", "Eastbound crash");
		pushAdvisory("delete", "501", "NB", "");
		assertEquals(0, count("SELECT * FROM advisory"));

		// the notification opens the list of the advisories it names
		List<Intent> stack = shadowOf(notification().contentIntent).getSavedIntents() == null
				? Arrays.asList(shadowOf(notification().contentIntent).getSavedIntent())
				: Arrays.asList(shadowOf(notification().contentIntent).getSavedIntents());
		Intent open = stack.get(stack.size() - 1);
		assertEquals(NotifiedAdvisoryActivity.class.getName(), open.getComponent().getClassName());
		ListView list = (ListView) open(open).findViewById(R.id.listView);
		// The list shows the notified advisory, and type "va" gets the vehicular icon.
		assertTrue(rows(list).startsWith("MMDA\nCrash at EDSA Cubao NB\n"));
		assertEquals(R.drawable.ic_vehicular_big, icon((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.advisoryIcon)));
	}

	@Test
	public void announcementPushesStoreAndRemove() throws Exception {
		// A published announcement is stored and its timestamp kept; an archived one with the same
		// id is removed.
		push("payload_type", "announcements", "action", "published", "announcement_id", "30", "title", "Road closure",
				"announcement", "<p>Closed</p>", "payload_timestamp", "2026-12-10 10:00:00");
		assertEquals("Road closure", db.getAnnoucementByID("30").getTitle());
		assertEquals("2026-12-10 10:00:00", app.getSharedPreferences("mmda_navigator_prefs", 0).getString("annoucement_last_update", null));
		push("payload_type", "announcements", "action", "archived", "announcement_id", "30", "payload_timestamp", "2026-12-10 11:00:00");
		assertNull(db.getAnnoucementByID("30"));
	}

	@Test
	public void trafficPushesFetchAndStoreTraffic() throws Exception {
		// A stored EDSA row dated "old" must be replaced by the fetched traffic.
		db.insertTrafficJSON("[{\"major_road\":\"EDSA\",\"minor_road\":\"Cubao\",\"routing\":[],\"latitude\":\"1\",\"longitude\":\"2\"}]", "old");
		push("payload_type", "traffic_update", "major_road_id", "1", "major_road", "EDSA");
		// the device stays awake until the traffic is in
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		waitUntil(() -> count("SELECT * FROM traffic WHERE major_road_name='EDSA'") == 7);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, count("SELECT * FROM traffic WHERE date_created='old'"));

		// Event traffic is stored per event location, and its update time is kept under a key
		// ending in the event name.
		push("payload_type", "event_traffic_update", "event_id", "1", "event", "Philippine Arena");
		waitUntil(() -> count("SELECT * FROM events_traffic WHERE event_loc='Philippine Arena'") == 3);
		assertTrue(app.getSharedPreferences("mmda_navigator_prefs", 0).contains("traffic_last_update_Philippine Arena"));

		// Pushes with message_type send_error or deleted_messages are not acted on, so no NLEX
		// traffic is fetched.
		push("message_type", "send_error", "payload_type", "traffic_update", "major_road_id", "10", "major_road", "NLEX");
		push("message_type", "deleted_messages", "payload_type", "traffic_update", "major_road_id", "10", "major_road", "NLEX");
		settle(500);
		assertEquals(0, count("SELECT * FROM traffic WHERE major_road_name='NLEX'"));
	}

	@Test
	public void pollingMarksFirstThenAppliesServerChangesAndNotifiesThem() throws Exception {
		syncFromServer();
		// The first poll only sets is_notified and posts no alert.
		poll();
		assertTrue(app.getSharedPreferences("mmda_navigator_prefs", 0).getBoolean("is_notified", false));
		assertNull(notification());

		// Both rows are missing on the server: 700 is logged today and 701 on an earlier day.
		String today = new AppUtils(app).getCurrentDate();
		db.insertAdvisoryRecord("700", "EDSA", "Taft", "NB", "s", "Gone from the server today", "a", "14.5", "121.0", today + " 06:00:00", "x");
		db.insertAdvisoryRecord("701", "EDSA", "Taft", "NB", "s", "Kept from an earlier day", "a", "14.5", "121.0", "2020-01-01 06:00:00", "x");
		// the same lastUpdate: nothing changes
		poll();
		// Four synced advisories plus the two inserted ones are all still there.
		assertEquals(6, count("SELECT * FROM advisory"));
		assertNull(notification());

		// The first server advisory gets a new message and today's log time, a copy with id 9100
		// is added, and lastUpdate moves; a failing poll changes nothing.
		JSONObject changed = server.data.getJSONArray("advisories").getJSONObject(0);
		changed.put("message", "Vehicular accident at EDSA Cubao NB, 2 lanes occupied");
		changed.put("log_date", today + " 08:10:00");
		server.data.getJSONArray("advisories").put(new JSONObject(changed.toString()).put("id", "9100")
				.put("message", "New stalled truck at EDSA Cubao NB").put("log_date", today + " 08:12:00"));
		server.data.put("lastUpdate", "2026-12-10 08:15:00");
		server.failing = true;
		poll();
		assertEquals(6, count("SELECT * FROM advisory"));

		server.failing = false;
		// A successful poll removes today's row missing on the server, keeps the earlier day's,
		// updates 9001 and adds 9100.
		poll();
		assertEquals(0, count("SELECT * FROM advisory WHERE id='700'"));
		assertEquals(1, count("SELECT * FROM advisory WHERE id='701'"));
		assertEquals(1, count("SELECT * FROM advisory WHERE id='9001' AND message LIKE '%2 lanes occupied'"));
		assertEquals(1, count("SELECT * FROM advisory WHERE id='9100'"));
		// the changed and the new one, newest first as the server lists them; the unchanged ones not again
		assertEquals(new ArrayList<CharSequence>(Arrays.asList("New stalled truck at EDSA Cubao NB",
				"Vehicular accident at EDSA Cubao NB, 2 lanes occupied")), new ArrayList<CharSequence>(lines(notification())));
		// The server's lastUpdate is stored once the poll succeeds.
		assertEquals("2026-12-10 08:15:00", app.getSharedPreferences("mmda_navigator_prefs", 0).getString("advisories_last_update", null));
	}

	@Test
	public void pollingWithoutAConnectionDoesNothing() throws Exception {
		// Launching MainActivity schedules the alarm; with no network the poll runs but never sets
		// is_notified.
		Robolectric.setupActivity(com.priletix.mmdatrafficnavigator.MainActivity.class);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		poll();
		assertTrue(!app.getSharedPreferences("mmda_navigator_prefs", 0).contains("is_notified"));
	}
}
