/*
 * Drives HistoryActivity and FilteredAdvisoryActivity against the traffic server replacement or,
 * with the server set to fail, against advisory rows written straight into the database. Helpers
 * open the history screen, read its list rows, log advisories a set number of minutes ago, fake a
 * scroll to the list's end and pick a filter option from the header icon's dialog. Tests check the
 * list sections and paging, the map's pins and marker clicks, the stored filter window and its
 * edges, and back navigation.
 */
package com.priletix.mmdatrafficnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.priletix.mmdatrafficnavigator.fragment.HistoryLineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** History line and map, the filter dialog, filtered advisories of one spot. */
public class HistoryTest extends AppTestSupport {

	private Activity history() throws Exception {
		return open(new Intent(app, HistoryActivity.class));
	}

	private String historyRows(Activity history) {
		return rows((ListView) history.findViewById(R.id.historyListview));
	}

	/** an advisory logged the given minutes before now, in SQLite's local time */
	private void advisoryAgo(String id, String message, String route, String status, int minutes) {
		// The time comes from SQLite's own clock and format, the same datetime('now', …,
		// 'localtime') the filter windows compare against, so a row 59 minutes back falls inside a
		// one-hour window.
		Cursor cursor = db.getReadableDatabase().rawQuery("SELECT datetime('now', '-" + minutes + " minutes', 'localtime')", null);
		cursor.moveToFirst();
		String logDate = cursor.getString(0);
		cursor.close();
		// Every such row is on EDSA at Cubao with the same coordinates, so they share one map spot
		// and differ only by bound and status.
		db.insertAdvisoryRecord(id, "EDSA", "Cubao", route, "va", message, status, "14.6195", "121.0532", logDate, "now");
	}

	/** the list reports that the user scrolled to its end */
	private static void scrollToEnd(Activity history) {
		ListView list = (ListView) history.findViewById(R.id.historyListview);
		// Passing the total as both the visible count and the total count makes the last visible
		// row the last row, as the fragment's end-of-list check expects.
		int count = list.getAdapter().getCount();
		((HistoryLineFragment) page(history, 0)).onScroll(list, 0, count, count);
	}

	private void chooseFilter(Activity history, int option) {
		// The filter dialog opens from the history icon in the custom header; option 0 clears the
		// filter, and options 1 to 4 pick the one-hour, two-hour, one-day and seven-day windows.
		history.getActionBar().getCustomView().findViewById(R.id.historyIcon).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(option);
	}

	@Test
	public void lineShowsActiveThenLoadsEarlierClearedOnesAtTheEnd() throws Exception {
		// Syncs first so only the server's advisories exist; the history opens showing active ones
		// only.
		syncFromServer();
		Activity history = history();
		assertFalse(historyRows(history).contains("Cleared"));
		ListView list = (ListView) history.findViewById(R.id.historyListview);
		int first = list.getFirstVisiblePosition();
		scrollToEnd(history);
		// Three cleared advisories arrive from the server once the end is reached.
		waitUntil(() -> count("SELECT * FROM advisory WHERE status='c'") == 3);
		// Gives any further reload time to run before the position is checked.
		settle(300);
		// reloaded once, when they arrived: the list moved one row, not two
		assertEquals(first + 1, list.getFirstVisiblePosition());
		String rows = historyRows(history);
		assertTrue(rows, rows.startsWith("Active\n--\nMMDA\nStalled bus"));
		assertTrue(rows, rows.indexOf("Cleared\n--\nMMDA\nRally at NLEX") > rows.indexOf("Road closed at C5"));
		// The last row is a cleared advisory, drawn in grey.
		TextView cleared = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.advisoryMessage);
		assertEquals(Color.GRAY, cleared.getCurrentTextColor());
	}

	@Test
	public void sectionWithoutAdvisoriesIsLeftOut() throws Exception {
		// With the server failing, only the local cleared row exists, so no Active header appears.
		server.failing = true;
		advisoryAgo("1", "Cleared crash", "NB", "c", 30);
		assertTrue(historyRows(history()).startsWith("Cleared\n--\nMMDA\nCleared crash"));
	}

	@Test
	public void loadingEarlierAdvisoriesFailsWithAToast() throws Exception {
		advisoryAgo("1", "Active crash", "NB", "a", 30);
		server.failing = true;
		Activity history = history();
		scrollToEnd(history);
		waitUntil(() -> "asyncError connecting to the server".equals(ShadowToast.getTextOfLatestToast()));
		// Header plus one row: the failed load added nothing.
		assertEquals(2, ((ListView) history.findViewById(R.id.historyListview)).getAdapter().getCount());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Offline, the scroll gives the no-internet toast at once, without sending a request.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		history = history();
		scrollToEnd(history);
		assertEquals("No internet found...", ShadowToast.getTextOfLatestToast());
		// back online, the end of the list asks again
		ShadowToast.reset();
		shadowOf(connectivity).setActiveNetworkInfo(online);
		scrollToEnd(history);
		waitUntil(() -> "asyncError connecting to the server".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mapShowsActiveAndClearedPinsAndOpensTheSpotsAdvisories() throws Exception {
		// C5's traffic with Libis off its arc point, and a row without coordinates
		syncFromServer();
		db.getWritableDatabase().delete("advisory", null, null);
		c5TrafficWithLibisOffTheArc();
		db.getWritableDatabase().execSQL("INSERT INTO traffic (major_road_name, minor_road_name, routing) VALUES ('C5', 'Kalayaan', '[]')");
		server.failing = true;
		advisoryAgo("1", "Crash NB", "NB", "a", 30);
		advisoryAgo("2", "Crash SB", "SB", "a", 20);
		// the same message as Cubao's: each marker still opens its own spot
		db.insertAdvisoryRecord("3", "C5", "Libis", "NB", "s", "Crash NB", "c", "14.6140", "121.0760", "2026-12-01 08:00:00", "now");
		Activity history = history();
		GoogleMap map = map(page(history, 1));
		// Expected: one polyline of two points, one marker for the Cubao spot holding both active
		// advisories, and one grey marker for Libis's cleared advisory.
		assertEquals(1, map.getPolylines().size());
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		assertEquals(2, map.getMarkers().size());
		assertEquals(R.drawable.ic_default_pin, map.getMarkers().get(0).getIcon().resourceId);
		assertEquals(R.drawable.ic_default_pin_g, map.getMarkers().get(1).getIcon().resourceId);

		// active advisories on both bounds at the spot: asks which
		map.clickMarker(map.getMarkers().get(0));
		// Item 1 of the bound dialog is southbound.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = nextStarted(history);
		assertEquals(FilteredAdvisoryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("SB", intent.getStringExtra("bound"));
		assertEquals("Cubao", intent.getStringExtra("minor_road_name"));

		Marker libis = map.getMarkers().get(1);
		map.clickMarker(libis);
		intent = nextStarted(history);
		assertEquals("NB", intent.getStringExtra("bound"));
		assertEquals("Libis", intent.getStringExtra("minor_road_name"));
		assertEquals("history_map", intent.getStringExtra("from"));

		page(history, 1).getView().findViewById(R.id.btnDirection).performClick();
		// The direction popup narrows the pins to southbound, leaving only Cubao's SB advisory.
		choosePopupItem("Traffic Updates Southbound");
		assertEquals(1, map.getMarkers().size());
		assertEquals("Crash SB", map.getMarkers().get(0).getTitle());
	}

	@Test
	public void filterDialogStoresTheWindowAndReopensOnTheSameTab() throws Exception {
		server.failing = true;
		Activity history = history();
		// The map tab is selected first so the reopened screen can be checked for the same tab.
		history.getActionBar().setSelectedNavigationItem(1);
		chooseFilter(history, 1);
		// Option 1 stores a one-hour SQL window under filter_by and restarts HistoryActivity with
		// the current tab as position.
		assertEquals("between datetime('now', '-1 hour', 'localtime') and datetime('now', 'localtime')",
				app.getSharedPreferences("mmda_navigator_prefs", 0).getString("filter_by", null));
		Intent intent = nextStarted(history);
		assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("position", 0));
		assertEquals(1, ((android.support.v4.view.ViewPager) open(intent).findViewById(R.id.pager)).getCurrentItem());

		chooseFilter(history, 0);
		assertNull(app.getSharedPreferences("mmda_navigator_prefs", 0).getString("filter_by", null));
	}

	@Test
	public void filterWindowsKeepWhatIsJustInsideAndDropWhatIsJustOutside() throws Exception {
		server.failing = true;
		int[] windows = { 60, 120, 24 * 60, 7 * 24 * 60 };
		for (int option = 1; option <= 4; option++) {
			// Cleared each round so rows from a wider window do not leak into the next. Example:
			// option 2 is 120 minutes, so rows are logged 119 and 121 minutes back, and only the
			// first is listed and pinned.
			db.getWritableDatabase().delete("advisory", null, null);
			advisoryAgo("1", "Just inside", "NB", "a", windows[option - 1] - 1);
			advisoryAgo("2", "Just outside", "NB", "c", windows[option - 1] + 1);
			Activity history = history();
			chooseFilter(history, option);
			Activity filtered = open(nextStarted(history));
			String rows = historyRows(filtered);
			assertTrue(rows, rows.contains("Just inside"));
			assertFalse(rows, rows.contains("Just outside"));
			GoogleMap map = map(page(filtered, 1));
			assertEquals(1, map.getMarkers().size());
		}
	}

	@Test
	public void filteredAdvisoriesOfOneSpotFlipBoundAndGoBackToTheMap() throws Exception {
		server.failing = true;
		advisoryAgo("1", "Active NB", "NB", "a", 30);
		advisoryAgo("2", "Cleared NB", "NB", "c", 40);
		advisoryAgo("3", "Active SB", "SB", "a", 50);
		Intent intent = new Intent(app, FilteredAdvisoryActivity.class);
		intent.putExtra("major_road_name", "EDSA");
		intent.putExtra("minor_road_name", "Cubao");
		intent.putExtra("major_road_id", "1");
		intent.putExtra("bound", "NB");
		intent.putExtra("from", "history_map");
		// Opened as if from a history-map marker for Cubao northbound.
		Activity filtered = open(intent);
		assertEquals("EDSA\nCubao", ((TextView) filtered.findViewById(R.id.advisoryHeaderText)).getText().toString());
		String rows = rows((ListView) filtered.findViewById(R.id.advisoryListview));
		assertTrue(rows, rows.startsWith("Active\n--\nMMDA\nActive NB"));
		assertTrue(rows, rows.contains("Cleared\n--\nMMDA\nCleared NB"));
		// Only northbound rows are listed, with the active section ahead of the cleared one.
		assertFalse(rows, rows.contains("Active SB"));

		// Tapping the bound header reopens the screen for the other bound.
		filtered.findViewById(R.id.advisoryBoundHeaderText).performClick();
		assertEquals("SB", nextStarted(filtered).getStringExtra("bound"));

		// Back from a screen opened by the history map returns to history on the map tab; back
		// from history goes to the roadwatch line.
		filtered.onBackPressed();
		Intent back = nextStarted(filtered);
		assertEquals(HistoryActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("position", 0));

		Activity history = history();
		history.onBackPressed();
		assertEquals(RoadwatchLineActivity.class.getName(), nextStarted(history).getComponent().getClassName());
	}
}
