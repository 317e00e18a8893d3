/*
 * Stand-in for Google Maps (play-services-maps, a renderer not served here): nothing is drawn;
 * the map keeps its camera, markers, polylines and marker-click listener so the app runs and a test can read them.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_AZURE = 210.0F;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
