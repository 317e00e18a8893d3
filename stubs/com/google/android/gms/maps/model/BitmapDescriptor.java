/*
 * Stand-in for Google Maps (play-services-maps, a renderer not served here): nothing is drawn;
 * the map keeps its camera, markers, polylines and marker-click listener so the app runs and a test can read them.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/** the drawable of the icon, 0 for a default pin */
	public final int resourceId;
	/** the hue of a default pin */
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
