/*
 * Fetches a route from the Directions service as XML and flattens it into map points. getDocument
 * makes the blocking request and returns null on any failure. getDirection decodes each step's
 * encoded polyline through decodePoly and joins the results, giving an empty list for a null
 * document.
 */
package com.priletix.mmdatrafficnavigator.api;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Route between two points from the Google Directions web service (xml output).
 */
public class GMapV2Direction {

	private static final String TAG = "GMapV2Direction";

	public Document getDocument(LatLng start, LatLng end, String mode) {
		String url = "http://maps.googleapis.com/maps/api/directions/xml?origin="
				+ start.latitude + "," + start.longitude + "&destination="
				+ end.latitude + "," + end.longitude + "&sensor=false&units=metric&mode=" + mode;
		try {
			InputStream in = new URL(url).openStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getDocument: " + e);
			return null;
		}
	}

	/**
	 * points of every step's encoded polyline, in route order
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (doc == null) {
			return points;
		}
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			// Only the first points element inside a step is decoded, and a step without one adds
			// nothing.
			NodeList encoded = ((org.w3c.dom.Element) steps.item(i)).getElementsByTagName("points");
			if (encoded.getLength() > 0) {
				points.addAll(decodePoly(encoded.item(0).getTextContent()));
			}
		}
		return points;
	}

	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// Each character minus 63 is a 5-bit chunk plus a continue bit (0x20). Chunks
					// stack low first, the low bit of the result marks a negative, and each value
					// is a delta in units of 1E-5. Example: "A?" gives chunks 2 and 0, so deltas 1
					// and 0 and one point (0.00001, 0).
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				delta[k] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			}
			lat += delta[0];
			lng += delta[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
