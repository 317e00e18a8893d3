package com.priletix.mmdatrafficnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartAndHomeTest extends AppTestSupport {

	@Test
	public void splashShowsTheOpenAppDialog() {
		Robolectric.setupActivity(StartActivity.class);
		assertEquals("Open app:", shadowDialogTitle());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("MMDA Pasig River Ferry"));
	}

	@Test
	public void mainShowsTabsAndHomeMenu() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("HOME", bar.getTabAt(0).getText());
		assertEquals("ADVISORIES", bar.getTabAt(1).getText());
		assertEquals("INFO", bar.getTabAt(2).getText());
		String home = texts(main.getWindow().getDecorView());
		assertTrue(home, home.contains("Roadwatch\n") && home.contains("Directory\n")
				&& home.contains("Hotlines\n") && home.contains("Announcements\n"));
	}

	private static String shadowDialogTitle() {
		return String.valueOf(org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}
}
