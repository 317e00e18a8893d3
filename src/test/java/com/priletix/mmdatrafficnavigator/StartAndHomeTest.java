/*
 * Covers the splash screen's open-app dialog, the main activity's three tabs with its home
 * entries, the advisories tab's list and search, and the info tab's About and FAQ switcher. The
 * splash tests shape the shadow package manager before StartActivity is launched, so the dialog's
 * click resolves to an installed app, a store page, or a web page. The advisories test seeds the
 * database through syncFromServer and extra inserts, then drives the search box through editor
 * actions.
 */
package com.priletix.mmdatrafficnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, home, advisories tab, info tab. */
public class StartAndHomeTest extends AppTestSupport {

	/**
	 * The package the splash dialog offers to open.
	 */
	private static final String FERRY = "org.xyber.mmdapasigferry";

	/**
	 * The dialog's entry is read from the text view of the most recent dialog.
	 */
	private static TextView dialogText() {
		return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text);
	}

	@Test
	public void splashDialogOpensTheFerryMarketPageWhenNotInstalled() {
		Activity splash = Robolectric.setupActivity(StartActivity.class);
		assertEquals("Open app:", String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		assertEquals("MMDA Pasig River Ferry", dialogText().getText());
		dialogText().performClick();
		Intent intent = nextStarted(splash);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + FERRY, intent.getDataString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// without a store app: the page on the web
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + FERRY));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		splash = Robolectric.setupActivity(StartActivity.class);
		dialogText().performClick();
		assertEquals(web.getDataString(), nextStarted(splash).getDataString());
	}

	@Test
	public void splashDialogLaunchesTheFerryAppWhenInstalled() {
		// Installing the package and a launcher activity for it lets the click start that app
		// instead of any store page.
		PackageInfo info = new PackageInfo();
		info.packageName = FERRY;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = FERRY;
		launcher.activityInfo.name = FERRY + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(FERRY), launcher);
		Activity splash = Robolectric.setupActivity(StartActivity.class);
		dialogText().performClick();
		assertEquals(FERRY, nextStarted(splash).getComponent().getPackageName());
	}

	@Test
	public void mainShowsTabsAndTheHomeEntriesOpenTheirScreens() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("HOME", bar.getTabAt(0).getText());
		assertEquals("ADVISORIES", bar.getTabAt(1).getText());
		assertEquals("INFO", bar.getTabAt(2).getText());
		// The home page's text starts with its four entry labels in this order.
		assertTrue(texts(main.getWindow().getDecorView()).startsWith("Roadwatch\nDirectory\nHotlines\nAnnouncements\n"));

		// Entries and screens pair up by index: each click must start the screen at the same
		// position.
		int[] entries = { R.id.roadwatch, R.id.directory, R.id.hotline, R.id.announce };
		Class<?>[] screens = { RoadwatchLineActivity.class, CityListActivity.class, HotlinesActivity.class,
				AnnoucementActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void advisoriesTabListsAndSearchesActiveAdvisories() throws Exception {
		syncFromServer();
		// The apostrophe in St. Mary's checks that a search with a quote still works; the WB
		// advisory checks that this route is left out.
		db.insertAdvisoryRecord("1", "C5", "St. Mary's", "NB", "f", "Flood at St. Mary's", "a", "14.6", "121.0",
				"2026-12-10 07:00:00", "now");
		db.insertAdvisoryRecord("2", "EDSA", "Cubao", "WB", "va", "Westbound crash", "a", "14.6", "121.0",
				"2026-12-10 09:00:00", "now");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getActionBar().setSelectedNavigationItem(1);
		ListView list = (ListView) main.findViewById(R.id.advisoriesListview);
		String all = rows(list);
		// Five rows: the synced active advisories plus St. Mary's flood, without the WB one,
		// newest first.
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(all, all.startsWith("MMDA\nStalled bus at EDSA Cubao NB"));
		assertFalse(all, all.contains("Westbound"));
		assertEquals(R.drawable.ic_stalled_big, icon((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.advisoryIcon)));

		EditText search = (EditText) main.findViewById(R.id.searchText);
		// The search runs on IME_ACTION_SEARCH, and the list is looked up again after it; Libis
		// matches one row.
		search.setText("Libis");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list = (ListView) main.findViewById(R.id.advisoriesListview);
		assertEquals(1, list.getAdapter().getCount());
		// Text with an apostrophe must still match, giving only the flood row.
		search.setText("Mary's");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(rows(list).contains("Flood at St. Mary's"));
		assertEquals(1, list.getAdapter().getCount());

		// An empty search shows a toast instead of listing anything.
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please fill-in the search text...", ShadowToast.getTextOfLatestToast());

		// Typing shows the clear button; clicking the clear icon empties the text, hides the
		// button and brings back all five rows.
		search.setText("Cubao");
		assertEquals(View.VISIBLE, main.findViewById(R.id.clearText).getVisibility());
		main.findViewById(R.id.clearIcon).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.clearText).getVisibility());
		assertEquals(5, list.getAdapter().getCount());

		// a fire advisory shown in a recycled row gets the default icon, not the previous row's
		db.insertAdvisoryRecord("3", "C5", "Libis", "SB", "fr", "Fire near Libis", "a", "14.6", "121.0",
				"2026-12-10 10:00:00", "now");
		main = Robolectric.setupActivity(MainActivity.class);
		main.getActionBar().setSelectedNavigationItem(1);
		list = (ListView) main.findViewById(R.id.advisoriesListview);
		// Row 0, the new fire advisory, is drawn into the view built for row 1, checking that the
		// icon is reset for a recycled row.
		View fire = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(R.drawable.ic_default_big, icon((ImageView) fire.findViewById(R.id.advisoryIcon)));
		assertTrue(texts(fire).contains("Fire near Libis"));
	}

	@Test
	public void infoTabSwitchesAboutAndFaqAndOpensPages() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Navigation item 2 is the info tab, which starts on the About list.
		main.getActionBar().setSelectedNavigationItem(2);
		settle(100);
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.viewFlipper);
		int blue = main.getResources().getColor(R.color.blue_highlight);
		assertEquals(R.id.lstAbout, flipper.getCurrentView().getId());
		main.findViewById(R.id.tab_faq).performClick();
		assertEquals(R.id.lstFAQ, flipper.getCurrentView().getId());
		// The selected tab's highlight turns blue and the other's background colour is 0.
		assertEquals(blue, ((ColorDrawable) main.findViewById(R.id.faq_highlight).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) main.findViewById(R.id.about_highlight).getBackground()).getColor());

		ListView faq = (ListView) main.findViewById(R.id.lstFAQ);
		assertEquals("What is the number coding scheme?\n--\nWhat do the traffic colors mean?\n--\n", rows(faq));
		// FAQ row 1 opens its asset page through HtmlDisplayActivity.
		shadowOf(faq).performItemClick(1);
		Intent page = nextStarted(main);
		assertEquals(HtmlDisplayActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("file:///android_asset/faq/traffic_colors.html", page.getStringExtra("url"));

		main.findViewById(R.id.tab_about).performClick();
		assertEquals(R.id.lstAbout, flipper.getCurrentView().getId());
		ListView about = (ListView) main.findViewById(R.id.lstAbout);
		shadowOf(about).performItemClick(0);
		page = nextStarted(main);
		assertEquals("About MMDA", page.getStringExtra("title"));
		assertEquals("file:///android_asset/faq/about_mmda.html", page.getStringExtra("url"));
		// About row 1 opens a chooser; the email intent it wraps is read from EXTRA_INTENT.
		shadowOf(about).performItemClick(1);
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mmda.navigator@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
