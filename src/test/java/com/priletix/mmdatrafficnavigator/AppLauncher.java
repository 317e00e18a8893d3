package com.priletix.mmdatrafficnavigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: the app under Robolectric against the traffic server replacement
 * with the sample data; prints what each screen shows. Not part of the test suite (no Test suffix).
 */
public class AppLauncher extends AppTestSupport {

	@Test
	public void start() throws Exception {
		// Printed first so the output shows which server replacement the run used.
		System.out.println("== traffic server replacement at " + server.baseUrl());
		Robolectric.setupActivity(StartActivity.class);
		print("StartActivity (dialog \"" + shadowOf(ShadowDialog.getLatestDialog()).getTitle() + "\")",
				ShadowDialog.getLatestDialog().getWindow().getDecorView());

		MainActivity main = syncFromServer();
		print("MainActivity", main.getWindow().getDecorView());

		// Robolectric only records the started intent, so open() creates and resumes the activity
		// itself.
		main.findViewById(R.id.roadwatch).performClick();
		Activity roadwatch = open(nextStarted(main));
		print("Home > Roadwatch", roadwatch.getWindow().getDecorView());
	}

	static void print(String screen, View view) {
		System.out.println("== " + screen + "\n" + texts(view));
	}
}
