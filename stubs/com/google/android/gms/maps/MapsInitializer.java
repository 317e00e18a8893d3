/*
 * Stand-in for Google Maps (play-services-maps, a renderer not served here): nothing is drawn;
 * the map keeps its camera, markers, polylines and marker-click listener so the app runs and a test can read them.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	/**
	 * Empty here; Maps sets up its factories.
	 */
	public static void initialize(Context context) {
	}
}
