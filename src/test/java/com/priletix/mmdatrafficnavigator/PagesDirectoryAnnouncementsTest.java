/*
 * Drives the screens that show one web page, the city directory with its hotlines, and the
 * announcements list, and checks what each renders from its intent extras, its database rows and
 * the test server. Each test builds its activity, waits where work runs in the background, and
 * then reads header text, list rows or the latest alert dialog. The announcement tests seed one
 * stored row through db first, so the expected list mixes fetched and stored entries.
 */
package com.priletix.mmdatrafficnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Traffic camera page, HTML pages, directory, hotlines, announcements. */
public class PagesDirectoryAnnouncementsTest extends AppTestSupport {

	/**
	 * The header must match and the WebView's last loaded URL must be exactly the one passed in.
	 * Clicking the back button must leave the page finishing, so every screen checked here needs a
	 * back button that finishes its activity.
	 */
	private static void assertPage(Activity page, String header, String url) {
		assertEquals(header, ((TextView) page.findViewById(R.id.headerText)).getText().toString());
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		page.findViewById(R.id.backButton).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void trafficCamAndHtmlPagesShowTheirHeaderAndUrl() throws Exception {
		// The camera page is started with name, id and url extras; only the name (as header) and
		// the url (as loaded page) are checked.
		Intent cam = new Intent(app, TrafficCamActivity.class);
		cam.putExtra("name", "EDSA Cubao camera");
		cam.putExtra("id", 3);
		cam.putExtra("url", "http://127.0.0.1/cam/3");
		assertPage(open(cam), "EDSA Cubao camera", "http://127.0.0.1/cam/3");

		Intent html = new Intent(app, HtmlDisplayActivity.class);
		html.putExtra("title", "About MMDA");
		html.putExtra("url", "file:///android_asset/faq/about_mmda.html");
		assertPage(open(html), "About MMDA", "file:///android_asset/faq/about_mmda.html");
	}

	@Test
	public void directoryListsCitiesAndOpensTheirHotlines() throws Exception {
		Activity cities = Robolectric.setupActivity(CityListActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.listView);
		assertEquals("Makati\n--\nManila\n--\nQuezon City\n--\n", rows(list));
		// Position 2 is the third row, Quezon City, so the hotlines screen started next must list
		// that city's numbers.
		shadowOf(list).performItemClick(2);
		Activity hotlines = open(nextStarted(cities));
		assertEquals("QC Helpline\n122\n--\nQC Traffic\n(02) 8703-7290\n--\n", rows((ListView) hotlines.findViewById(R.id.listView)));
	}

	@Test
	public void hotlinesWithoutACityAreMmdas() throws Exception {
		Activity hotlines = Robolectric.setupActivity(HotlinesActivity.class);
		// With no city extra the list is filled with MMDA's own numbers; settle gives its loading
		// time to finish before the rows are read.
		settle(100);
		assertEquals("MMDA Hotline\n136\n--\nMMDA Metrobase\n(02) 8882-4150\n--\n",
				rows((ListView) hotlines.findViewById(R.id.listView)));
	}

	@Test
	public void announcementsAreFetchedStoredAndShowTheirContentFetchedOnce() throws Exception {
		// One row is stored before launch; the list then has 3 rows, two fetched from the server
		// and this one, newest first, with each log date shown as month/day/year and a 12-hour
		// time.
		db.insertAnnouncement("7", "Old stored notice", "<p>Stored</p>", "2026-11-01 08:00:00");
		Activity announcements = Robolectric.setupActivity(AnnoucementActivity.class);
		ListView list = (ListView) announcements.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("Expanded number coding suspended\n12/08/2026 -  09:00 AM\n--\n"
				+ "Christmas rush traffic plan\n12/01/2026 -  10:30 AM\n--\n"
				+ "Old stored notice\n11/01/2026 -  08:00 AM\n--\n", rows(list));

		// Row 1 is the second announcement, id "2"; the click fetches its content, shows it in a
		// dialog without its HTML tags and stores the raw HTML.
		shadowOf(list).performItemClick(1);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mall hours are adjusted to 11 AM until 11 PM on weekdays.",
				shadowOf(dialog).getMessage().toString().trim());
		assertEquals("<p>Mall hours are adjusted to 11 AM until 11 PM on weekdays.</p>",
				db.getAnnoucementByID("2").getAnnoucement());

		// With the server failing, a second click on the same row still opens a new dialog with
		// the right title, so the content now comes from the stored copy.
		server.failing = true;
		shadowOf(list).performItemClick(1);
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Christmas rush traffic plan", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void withoutAConnectionTheStoredListStays() throws Exception {
		db.insertAnnouncement("7", "Old stored notice", "<p>Stored</p>", "2026-11-01 08:00:00");
		// A null active network is what the activity reads as having no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity announcements = Robolectric.setupActivity(AnnoucementActivity.class);
		settle(500);
		assertEquals("Old stored notice\n11/01/2026 -  08:00 AM\n--\n",
				rows((ListView) announcements.findViewById(R.id.listView)));
		// Exactly one row in the table: nothing was fetched and the stored row was not removed.
		assertEquals(1, count("SELECT * FROM announcement"));
	}
}
