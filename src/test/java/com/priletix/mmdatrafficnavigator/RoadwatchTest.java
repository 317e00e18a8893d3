/*
 * Exercises the roadwatch screens: the list of events and major roads with its map page, the
 * traffic line of one road or event with its pull-to-refresh and map, and the advisory list of one
 * minor road. Most tests first run syncFromServer so the database holds the server's roads, events
 * and advisories, then open an activity by intent and inspect its rows, status icons, markers and
 * polylines. Refreshes are started by calling the SwipeRefreshLayout listener directly, and
 * assertions wait on table counts because the fetched traffic is stored in the background.
 */
package com.priletix.mmdatrafficnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Roadwatch line and map, road and event traffic, advisories of a road. */
public class RoadwatchTest extends AppTestSupport {

	/**
	 * The sync has to run first so the road list has rows; the screen is then opened from the
	 * intent the home roadwatch entry starts.
	 */
	private Activity roadwatch() throws Exception {
		MainActivity main = syncFromServer();
		main.findViewById(R.id.roadwatch).performClick();
		return open(nextStarted(main));
	}

	/**
	 * These three extras are what the traffic line reads; is_event switches it between a major
	 * road's traffic and an event's traffic.
	 */
	private Activity traffic(String name, String id, boolean isEvent) throws Exception {
		Intent intent = new Intent(app, RoadwatchTrafficLineActivity.class);
		intent.putExtra("major_road_name", name);
		intent.putExtra("major_road_id", id);
		intent.putExtra("is_event", isEvent);
		return open(intent);
	}

	/**
	 * The refresh listener sits in a private field of SwipeRefreshLayout, so it is read by
	 * reflection and called the way a swipe would call it. Setting refreshing first puts the
	 * layout in the state a real swipe leaves it in, which lets tests check that a failed refresh
	 * turns it off again.
	 */
	private static void pull(Activity activity) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		refreshLayout(activity).setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout(activity))).onRefresh();
	}

	private static SwipeRefreshLayout refreshLayout(Activity activity) {
		return (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
	}


	/**
	 * Each position is asked of the adapter with no recycled view, so a fresh row is built even if
	 * the list has not laid out its children. The first row whose road name matches exactly is
	 * returned; no match fails the test.
	 */
	private static View row(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.roadwatchTrafficListview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.roadName)).getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Joins the northbound and southbound icon resources as "NB/SB"; tests compare a road with no
	 * traffic yet against "0/0".
	 */
	private static String statusIcons(View row) {
		return icon((ImageView) row.findViewById(R.id.iconNB)) + "/" + icon((ImageView) row.findViewById(R.id.iconSB));
	}

	private static int color(Activity activity, int id) {
		return activity.getResources().getColor(id);
	}

	@Test
	public void lineListsEventsInGreenThenRoadsAndOpensTraffic() throws Exception {
		// An event stored before the sync is listed first, ahead of the three major roads.
		db.insertEvents("2", "INC Centennial", "Philippine Arena", "", "", "14.79", "120.95");
		Activity roadwatch = roadwatch();
		ListView list = (ListView) roadwatch.findViewById(R.id.roadwatchListview);
		assertEquals("INC Centennial\n--\nEDSA\n--\nC5\n--\nNLEX\n--\n", rows(list));
		View event = list.getAdapter().getView(0, null, list);
		// Event rows get the green background; road rows are not checked here.
		assertEquals(color(roadwatch, R.color.green), ((ColorDrawable) event.getBackground()).getColor());

		// Position 1 is EDSA, the first road after the event, so its intent carries id "1" and
		// is_event false.
		shadowOf(list).performItemClick(1);
		Intent intent = nextStarted(roadwatch);
		assertEquals(RoadwatchTrafficLineActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("EDSA", intent.getStringExtra("major_road_name"));
		assertEquals("1", intent.getStringExtra("major_road_id"));
		assertFalse(intent.getBooleanExtra("is_event", true));

		roadwatch.getActionBar().getCustomView().findViewById(R.id.historyIcon).performClick();
		assertEquals(HistoryActivity.class.getName(), nextStarted(roadwatch).getComponent().getClassName());
	}

	@Test
	public void mapShowsAdvisoriesOfTheBoundTrafficAndOpensTheRoadsAdvisories() throws Exception {
		Activity roadwatch = roadwatch();
		// EDSA's traffic is stored as the server serves it, so the map can draw its lines without
		// a fetch.
		db.insertTrafficJSON(serverJson("majorRoads/1/traffic").getString("traffic"), "now");
		// Navigation item 1 is the map page; its direction button opens a popup that picks the
		// bound whose advisories and lines are drawn.
		roadwatch.getActionBar().setSelectedNavigationItem(1);
		Fragment mapPage = page(roadwatch, 1);
		mapPage.getView().findViewById(R.id.btnDirection).performClick();
		choosePopupItem("Traffic Updates Northbound");
		settle(100);
		GoogleMap map = map(mapPage);

		// Cubao has two NB advisories: the first gets its type's pin (stalled), the second on the
		// same minor road gets the default one.
		assertEquals(2, map.getMarkers().size());
		assertEquals(R.drawable.ic_stalled_pin, map.getMarkers().get(0).getIcon().resourceId);
		// a second advisory on the same minor road gets the default pin
		assertEquals(R.drawable.ic_default_pin, map.getMarkers().get(1).getIcon().resourceId);
		// EDSA's 7 minor roads, from south to north: a line from each but the last, coloured by its NB status
		assertEquals(6, map.getPolylines().size());
		// Each line runs from one minor road to the next, so seven roads give six lines; the first
		// two colours follow the NB status of the first two roads.
		assertEquals(color(roadwatch, R.color.r_status_medium), map.getPolylines().get(0).getColor());
		assertEquals(color(roadwatch, R.color.r_status_light), map.getPolylines().get(1).getColor());
		for (PolylineOptions line : map.getPolylines()) {
			assertFalse(line.getPoints().isEmpty());
		}

		// Clicking a marker must be handled (true) and opens the advisories of that marker's minor
		// road, Cubao.
		Marker marker = map.getMarkers().get(0);
		assertTrue(map.clickMarker(marker));
		Intent intent = nextStarted(roadwatch);
		assertEquals(AdvisoryRoadActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Cubao", intent.getStringExtra("minor_road_name"));

		// Choosing Southbound redraws markers and lines on the same map, and the button text
		// follows the chosen item.
		mapPage.getView().findViewById(R.id.btnDirection).performClick();
		choosePopupItem("Traffic Updates Southbound");
		assertEquals("Traffic Updates Southbound", ((TextView) mapPage.getView().findViewById(R.id.btnDirection)).getText());
		assertEquals(2, map.getMarkers().size());
		assertEquals(R.drawable.ic_flood_pin, map.getMarkers().get(0).getIcon().resourceId);
		assertEquals(R.drawable.ic_road_closed_pin, map.getMarkers().get(1).getIcon().resourceId);
		assertEquals(color(roadwatch, R.color.r_status_medium_heavy), map.getPolylines().get(2).getColor());

		// two advisories with the same message: the Libis marker opens Libis; C5's line starts nearest to Libis
		db.insertAdvisoryRecord("8", "EDSA", "Ayala", "SB", "va", "Crash", "a", "14.5491", "121.028", "2026-12-10 09:00:00", "now");
		db.insertAdvisoryRecord("9", "C5", "Libis", "SB", "va", "Crash", "a", "14.614", "121.076", "2026-12-10 09:00:00", "now");
		c5TrafficWithLibisOffTheArc();
		mapPage.getView().findViewById(R.id.btnDirection).performClick();
		choosePopupItem("Traffic Updates Southbound");
		// Only the marker at Libis's latitude is clicked, so the started intent shows each marker
		// keeps its own advisory even though both messages read "Crash".
		for (Marker libis : map.getMarkers()) {
			if (libis.getPosition().latitude == 14.614) {
				map.clickMarker(libis);
			}
		}
		assertEquals("Libis", nextStarted(roadwatch).getStringExtra("minor_road_name"));
		// The last line belongs to C5; two points means it begins at the arc point nearest Libis
		// rather than at Libis itself.
		assertEquals(2, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());
	}

	@Test
	public void roadTrafficLineRefreshesFromTheServerAndOpensAdvisories() throws Exception {
		syncFromServer();
		// an advisory of another route after Cubao's two NB ones hides no counter
		db.insertAdvisoryRecord("9", "EDSA", "Cubao", "WB", "va", "Westbound crash", "a", "14.6", "121.0",
				"2026-12-10 09:00:00", "now");
		// Before any refresh the line has no traffic, so Cubao shows "0/0".
		Activity line = traffic("EDSA", "1", false);
		assertEquals("0/0", statusIcons(row(line, "Cubao")));

		// The pull fetches EDSA's traffic; 7 stored rows means all of EDSA's minor roads are in,
		// and settle lets the list redraw.
		pull(line);
		waitUntil(() -> count("SELECT * FROM traffic WHERE major_road_name='EDSA'") == 7);
		settle(100);
		View cubao = row(line, "Cubao");
		// Cubao is heavy NB and medium-heavy SB; its NB counter reads 2 for its two NB advisories,
		// the WB one not counted, and the SB counter stays hidden.
		assertEquals(R.drawable.heavy + "/" + R.drawable.medium_heavy, statusIcons(cubao));
		assertEquals("2", ((TextView) cubao.findViewById(R.id.notifNBIncident)).getText());
		assertEquals(View.VISIBLE, cubao.findViewById(R.id.notifNBIncident).getVisibility());
		assertEquals(View.INVISIBLE, cubao.findViewById(R.id.notifSBIncident).getVisibility());
		assertEquals(R.drawable.light_medium + "/" + R.drawable.medium, statusIcons(row(line, "Quezon Ave")));
		ListView list = (ListView) line.findViewById(R.id.roadwatchTrafficListview);
		// Quezon Ave, with no advisories, in Cubao's recycled row shows no counter
		View quezon = list.getAdapter().getView(1, cubao, list);
		assertEquals("Quezon Ave", ((TextView) quezon.findViewById(R.id.roadName)).getText());
		assertEquals(View.INVISIBLE, quezon.findViewById(R.id.notifNBIncident).getVisibility());
		// The update time shown comes from the fetched traffic, formatted as shown and followed by
		// the refresh hint.
		assertEquals("Updated as of: Dec 10, 2026 08:00 AM\n Pull to Refresh",
				((TextView) line.findViewById(R.id.updatedAsOf)).getText().toString());

		// Position 2 is Cubao; its click carries both the minor and the major road name.
		shadowOf(list).performItemClick(2);
		Intent intent = nextStarted(line);
		assertEquals(AdvisoryRoadActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Cubao", intent.getStringExtra("minor_road_name"));
		assertEquals("EDSA", intent.getStringExtra("major_road_name"));
	}

	@Test
	public void minorRoadWithoutTrafficKeepsTheOthersInPlace() throws Exception {
		syncFromServer();
		// C5 (id "2") opens with no traffic, and clicking the empty-list item starts a fetch as a
		// pull would.
		Activity line = traffic("C5", "2", false);
		line.findViewById(R.id.empty_list_item).performClick();
		// The server returns traffic for only two of C5's roads; each row must keep its own road's
		// status, and Kalayaan, with none, stays "0/0" instead of taking another road's data.
		waitUntil(() -> count("SELECT * FROM traffic WHERE major_road_name='C5'") == 2);
		settle(100);
		assertEquals(R.drawable.light + "/" + R.drawable.heavy, statusIcons(row(line, "Libis")));
		assertEquals(R.drawable.medium + "/" + R.drawable.medium, statusIcons(row(line, "Bagong Ilog")));
		assertEquals("0/0", statusIcons(row(line, "Kalayaan")));
	}

	@Test
	public void failedOrOfflineRefreshKeepsTheList() throws Exception {
		syncFromServer();
		Activity line = traffic("EDSA", "1", false);
		pull(line);
		// A first successful refresh stores 7 rows, the baseline the failed refresh must leave
		// untouched.
		waitUntil(() -> count("SELECT * FROM traffic") == 7);
		// With the server failing, the refresh shows an error toast, stops the spinner, and keeps
		// the stored rows and the icons already shown.
		server.failing = true;
		pull(line);
		waitUntil(() -> "Error connecting to the server".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refreshLayout(line).isRefreshing());
		assertEquals(7, count("SELECT * FROM traffic"));
		assertEquals(R.drawable.heavy + "/" + R.drawable.medium_heavy, statusIcons(row(line, "Cubao")));

		// Offline, the toast appears right away, since no request is sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(line);
		assertEquals("No internet found...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void roadTrafficMapShowsItsAdvisoriesTrafficAndTheArenaForRoad10() throws Exception {
		syncFromServer();
		// Page 1 of the traffic line is its map, drawn from stored traffic: for EDSA, 3 advisory
		// markers and 6 lines.
		db.insertTrafficJSON(serverJson("majorRoads/1/traffic").getString("traffic"), "now");
		GoogleMap map = map(page(traffic("EDSA", "1", false), 1));
		assertEquals(3, map.getMarkers().size());
		assertEquals(6, map.getPolylines().size());

		// Road "10" also draws the Philippine Arena marker, first among the markers, and two
		// lines.
		db.insertTrafficJSON(serverJson("majorRoads/10/traffic").getString("traffic"), "now");
		map = map(page(traffic("NLEX", "10", false), 1));
		assertEquals("Philippine Arena", map.getMarkers().get(0).getTitle());
		assertEquals(2, map.getPolylines().size());

		// the line starts at the arc point nearest to Libis; the camera stays on the middle plot, Bagong Ilog
		c5TrafficWithLibisOffTheArc();
		map = map(page(traffic("C5", "2", false), 1));
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		// The camera target's latitude must match exactly (delta 0).
		assertEquals(14.578, map.getCamera().target.latitude, 0);
	}

	@Test
	public void eventTrafficLineRefreshShowsTheEventsTraffic() throws Exception {
		syncFromServer();
		// With is_event true the line reads event traffic, so the refresh fills events_traffic
		// with the event's three roads.
		Activity line = traffic("INC Centennial", "1", true);
		assertEquals("0/0", statusIcons(row(line, "Bocaue Exit")));
		pull(line);
		waitUntil(() -> count("SELECT * FROM events_traffic") == 3);
		settle(100);
		assertEquals(R.drawable.heavy + "/" + R.drawable.medium, statusIcons(row(line, "Bocaue Exit")));
		assertEquals(R.drawable.medium_heavy + "/" + R.drawable.heavy, statusIcons(row(line, "Ciudad de Victoria Gate")));

		// A failed event refresh also ends with the error toast and the spinner turned off.
		server.failing = true;
		pull(line);
		waitUntil(() -> "Error connecting to the server".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refreshLayout(line).isRefreshing());
	}

	@Test
	public void eventTrafficMapDrawsTheEventTrafficAndTheArena() throws Exception {
		syncFromServer();
		// On an event's map the arena marker is added last, after any other markers.
		db.insertEventTrafficJSON(serverJson("events/1/traffic").getString("traffic"), "now");
		GoogleMap map = map(page(traffic("INC Centennial", "1", true), 1));
		assertEquals("Philippine Arena", map.getMarkers().get(map.getMarkers().size() - 1).getTitle());
		assertEquals(2, map.getPolylines().size());
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
	}

	@Test
	public void roadAdvisoriesShowTheActiveOnesNewestFirst() throws Exception {
		syncFromServer();
		Intent intent = new Intent(app, AdvisoryRoadActivity.class);
		intent.putExtra("major_road_name", "EDSA");
		intent.putExtra("minor_road_name", "Cubao");
		Activity advisories = open(intent);
		// The header puts the major and the minor road name on two lines.
		assertEquals("EDSA\nCubao", ((TextView) advisories.findViewById(R.id.advisoryHeaderText)).getText().toString());
		ListView list = (ListView) advisories.findViewById(R.id.advisoryListview);
		String rows = rows(list);
		// Stalled bus is the newer advisory and must come first; only Cubao's two active ones are
		// listed.
		assertTrue(rows, rows.indexOf("Stalled bus") < rows.indexOf("Vehicular accident"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(R.drawable.ic_stalled_big, icon((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.advisoryIcon)));
		// a rally shown in a recycled row gets the default icon, not the previous row's
		db.insertAdvisoryRecord("9", "EDSA", "Cubao", "NB", "r", "Rally at Cubao", "a", "14.6", "121.0",
				"2026-12-10 10:00:00", "now");
		// The activity is opened again so the new rally row is read; row 0, the rally, is drawn
		// into the view built for row 1.
		list = (ListView) open(intent).findViewById(R.id.advisoryListview);
		View rally = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(R.drawable.ic_default_big, icon((ImageView) rally.findViewById(R.id.advisoryIcon)));

		// Kalayaan has no advisories, so the empty-list view is shown.
		intent.putExtra("minor_road_name", "Kalayaan");
		advisories = open(intent);
		assertEquals(View.VISIBLE, advisories.findViewById(R.id.empty_list_item).getVisibility());
	}
}
