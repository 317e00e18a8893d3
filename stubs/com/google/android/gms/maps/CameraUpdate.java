/*
 * Stand-in for Google Maps (play-services-maps, a renderer not served here): nothing is drawn;
 * the map keeps its camera, markers, polylines and marker-click listener so the app runs and a test can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Fields are public here, unlike Maps.
 */
public final class CameraUpdate {

	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
