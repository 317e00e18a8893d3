/*
 * Runs the route lookup off the main thread. It reads both points and the travel mode from a
 * string map, asks GMapV2Direction for the route document and then its point list, and hands that
 * list to the fragment on the main thread.
 */
package com.priletix.mmdatrafficnavigator.api;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.priletix.mmdatrafficnavigator.fragment.RoadwatchTrafficMapEventFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fetches the route between the event map's two points and hands it back to the map.
 */
public class EventsGetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {

	private final RoadwatchTrafficMapEventFragment fragment;

	public EventsGetDirectionsAsyncTask(RoadwatchTrafficMapEventFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
		// Only the first map is read. All four coordinate keys must hold decimal strings; a
		// missing key or a bad number makes parseDouble throw.
		Map<String, String> paramMap = params[0];
		LatLng from = new LatLng(Double.parseDouble(paramMap.get("user_current_lat")),
				Double.parseDouble(paramMap.get("user_current_long")));
		LatLng to = new LatLng(Double.parseDouble(paramMap.get("destination_lat")),
				Double.parseDouble(paramMap.get("destination_long")));
		GMapV2Direction md = new GMapV2Direction();
		return md.getDirection(md.getDocument(from, to, paramMap.get("directions_mode")));
	}

	@Override
	protected void onPostExecute(ArrayList<LatLng> result) {
		fragment.handleGetDirectionsResult(result);
	}
}
