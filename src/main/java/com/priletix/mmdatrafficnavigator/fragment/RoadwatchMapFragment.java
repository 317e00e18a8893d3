/*
 * Shows a Google Map of active road advisories as icon markers and colors each major road's arc by
 * traffic status for the chosen direction. onActivityCreated finds or adds a child map fragment
 * and requests the map asynchronously. onMapReady centers the camera, then getAllPlots loads
 * advisories and places markers. getTrafficUpdates then walks every major road: it loads the
 * road's arc points from an asset JSON, reads its traffic points and draws polylines between
 * consecutive points snapped onto the arc. Picking a direction in the popup clears the map and
 * repeats these steps through setUpMap; the shared lists are rebuilt on each pass before the
 * drawing helpers read them.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.priletix.mmdatrafficnavigator.AdvisoryRoadActivity;
import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.interfaces.AccidentMapPlot;
import com.priletix.mmdatrafficnavigator.interfaces.MajorRoad;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready callback; map stays null until onMapReady or onResume sets it, and
 * until then a direction change only updates the button text.
 */
public class RoadwatchMapFragment extends Fragment implements Constants, OnMapReadyCallback{
	
	private static final String TAG = "RoadwatchMapFragment";
	Button btnDirection;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	/**
	 * Holds the title of the last chosen popup item and is matched by substring. getAllPlots
	 * treats anything without "Northbound" as SB, while getTrafficUpdates draws no lines if
	 * neither word appears.
	 */
	String directions = "Traffic Updates Northbound";
	
	private SupportMapFragment fragment;
	private GoogleMap map;
	
	/**
	 * Maps a major road name to its ordered arc points from the asset; each pass overwrites the
	 * entries.
	 */
	HashMap<String, ArrayList<LatLng>> hashArcCoor = new HashMap<>();
	/**
	 * Arc of the road currently being drawn; getNearestCoordinate and plotPoints both index into
	 * it.
	 */
	ArrayList<LatLng> arrRoadCoords;
	ArrayList<AccidentMapPlot> acPlots;
	/**
	 * Parallel to acPlots: marker i belongs to advisory i, which the click listener relies on
	 * through indexOf.
	 */
	ArrayList<Marker> markers;
	
	ArrayList<AccidentMapPlot> trafficPlots;
	/**
	 * Default camera center, used at zoom 11 by both setUpMap and onMapReady.
	 */
	private static double latitude = 14.56135784;
	private static double longitude = 121.04286178;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_systemmap, container, false);
		
		btnDirection = (Button) layout.findViewById(R.id.btnDirection);
		
		btnDirection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("Test", "popup clicked");
				PopupMenu popup = new PopupMenu(getActivity(), btnDirection);
			    MenuInflater inflater = popup.getMenuInflater();
			    inflater.inflate(R.menu.popup_menu, popup.getMenu());
			    
			    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			        @Override
			        public boolean onMenuItemClick(MenuItem item) {
			        	directions = (String) item.getTitle();
			        	Log.d(TAG, "dir: " + directions);
			        	btnDirection.setText(directions);
			        	// The map is cleared before redrawing so markers and lines of the previous
			        	// direction do not stay; with no map yet, onMapReady later draws using the
			        	// new direction.
			        	if (map != null) {
			        		map.clear();
			        		setUpMap();
			        	}
			            return true;
			        }
			    });

			    popup.show();
			}
		});
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The map lives in this fragment's own layout, so it is looked up in the child manager;
		// reusing a found instance avoids adding a second map after recreation.
		FragmentManager fm = this.getChildFragmentManager();
		fragment = (SupportMapFragment) fm.findFragmentById(
						R.id.location_map);
		
		if (fragment == null) {
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.location_map, fragment).commit();
		}
		// The first drawing happens only when onMapReady is called back from here.
		fragment.getMapAsync(this);
	}

	@SuppressLint("SimpleDateFormat")
	private void setUpMap() {
		Log.d(TAG, "setUpMap");

		MapsInitializer.initialize(getActivity());
		LatLng defaultCoors = new LatLng(latitude, longitude);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 11f));
		dbHelper = new DatabaseHelper(getActivity());
		getAllPlots();
		getTrafficUpdates();
	}
	
	private void getTrafficUpdates(){
		dbHelper = new DatabaseHelper(getActivity());
		database = dbHelper.getReadableDatabase();
		ArrayList<MajorRoad> majorRoads = dbHelper.getAllMajorRoads();
		
		for(int i = 0; i < majorRoads.size(); i++){
			MajorRoad majorRoad = majorRoads.get(i);
			// The arc must be loaded first because the inner getTrafficUpdates reads it from
			// hashArcCoor.
			loadArcCoordinates(majorRoad.getRoadName());
			getTrafficUpdates(majorRoad.getId(), majorRoad.getRoadName());
		}
		database.close();
	}
	
	/**
	 * Collects the road's traffic points minor road by minor road, in the order the helper returns
	 * them; that order decides which neighbouring points get joined by a line.
	 */
	private void getTrafficUpdates(String major_road_id, String major_road_name){
		ArrayList<String> minorRoads = dbHelper.getMinorRoadNameArrayByRoadID(major_road_id);
		trafficPlots = new ArrayList<AccidentMapPlot>();
		
		database = dbHelper.getReadableDatabase();
		String minor_road = "";
		for(int i = 0; i < minorRoads.size(); i++){
			minor_road = minorRoads.get(i);
			Cursor cur = database.rawQuery("SELECT latitude,longitude, major_road_name , minor_road_name, routing FROM traffic WHERE minor_road_name=? and major_road_name=?", new String[]{minor_road, major_road_name});		
			while (cur.moveToNext()) {
				AccidentMapPlot trafficplot = new AccidentMapPlot();
				trafficplot.setMainRoad(cur.getString(cur.getColumnIndex("major_road_name")));
				trafficplot.setMinorRoad(cur.getString(cur.getColumnIndex("minor_road_name")));
				String latitude = cur.getString(cur.getColumnIndex("latitude"));
				// A stored "null"/"NULL" string counts as missing; the row is dropped if either
				// coordinate is missing.
				if(latitude != null && !latitude.equals("null") && !latitude.equals("NULL")){
					trafficplot.setLatitude(Double.parseDouble(latitude));
					String longtitude = cur.getString(cur.getColumnIndex("longitude"));
					if(longtitude != null && !longtitude.equals("null") && !longtitude.equals("NULL")){
						trafficplot.setLongitude(Double.parseDouble(longtitude));
						trafficplot.setRoute(cur.getString(cur.getColumnIndex("routing")));
						trafficPlots.add(trafficplot);
					}
				}					
			}
			cur.close();
		}
		database.close();
		// If the asset had no arc for this road, this is null and the drawing helper's catch
		// swallows the resulting exception, so the road gets no lines.
		arrRoadCoords = hashArcCoor.get(major_road_name);
		if(directions.contains("Southbound")){
			setPolyPlotMarkerSB();
		}else if(directions.contains("Northbound")){
			setPolyPlotMarkerNB();
		}
	}
	
	/**
	 * Reverses trafficPlots in place, since the local name refers to the same list. For each point
	 * i, every "NB" routing entry draws a line from point i to point i+1 in that entry's status
	 * color. Example: stored A,B,C become C,B,A, giving lines C–B and B–A; the last point has no
	 * successor and draws nothing.
	 */
	private void setPolyPlotMarkerNB(){
		try{
			ArrayList<AccidentMapPlot> trafficPlotsReverse = trafficPlots;
			Collections.reverse(trafficPlotsReverse);
			int x = 1;
			for(int i = 0; i < trafficPlotsReverse.size(); i++){
				AccidentMapPlot map_plot = trafficPlotsReverse.get(i);
				
				double from_latitude = map_plot.getLatitude();
				double from_longitude = map_plot.getLongitude();
				String routes = map_plot.getRoute();
				// Malformed routing JSON throws, and the catch below abandons the remaining points
				// of this road.
				JSONArray t_routing = new JSONArray(routes);
				for(int j = 0; j < t_routing.length(); j++){
					JSONObject tr = t_routing.getJSONObject(j);
					String status = tr.getString("status");
					int poly_color = getStatusColor(status);
					String route = tr.getString("route");
					
					if(x < trafficPlotsReverse.size() && route.equals("NB")){
						int start = getNearestCoordinate(from_latitude, from_longitude);
						AccidentMapPlot map_plot1 = trafficPlotsReverse.get(x);
						int end = getNearestCoordinate(map_plot1.getLatitude(), map_plot1.getLongitude());
						plotPoints(start, end, poly_color, route);
					}
				}
				x = x + 1;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pairing as setPolyPlotMarkerNB but in stored order and only for "SB" entries, so stored
	 * A,B,C give lines A–B and B–C.
	 */
	private void setPolyPlotMarkerSB(){
		try{
			int x = 1;
			for(int i = 0; i < trafficPlots.size(); i++){
				AccidentMapPlot map_plot = trafficPlots.get(i);
				
				double from_latitude = map_plot.getLatitude();
				double from_longitude = map_plot.getLongitude();
				String routes = map_plot.getRoute();
				JSONArray t_routing = new JSONArray(routes);
				for(int j = 0; j < t_routing.length(); j++){
					JSONObject tr = t_routing.getJSONObject(j);
					String status = tr.getString("status");
					int poly_color = getStatusColor(status);
					String route = tr.getString("route");
					
					if(x < trafficPlots.size() && route.equals("SB")){
						int start = getNearestCoordinate(from_latitude, from_longitude);
						AccidentMapPlot map_plot1 = trafficPlots.get(x);
						int end = getNearestCoordinate(map_plot1.getLatitude(), map_plot1.getLongitude());
						plotPoints(start, end, poly_color, route);
					}
				}
				x = x + 1;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the inclusive slice of the current arc between two indices, swapping them so it always
	 * runs upward. Example: start 12, end 5 draws points 5 through 12, eight points; equal indices
	 * give a one-point line.
	 */
	private void plotPoints(int start, int end, int color, String route){
		PolylineOptions rectLine = new PolylineOptions().width(10).color(color);
		if(start > end){
			int temp = start;
			start = end;
			end = temp;
		}
		
		for (int i = start; i <= end; i++) {
			LatLng coordinate = arrRoadCoords.get(i);
			rectLine.add(coordinate);
		}
		map.addPolyline(rectLine);
	}
	
	// Index of the road arc point nearest to the given point
	private int getNearestCoordinate(double latitude, double longitude){
		int pointIndex = 0;
		
		LatLng nearestCoor = arrRoadCoords.get(pointIndex);
		
		double distanceCoorLat, distanceCoorLong;
		distanceCoorLat = Math.abs(nearestCoor.latitude - latitude);
		distanceCoorLong = Math.abs(nearestCoor.longitude - longitude);
		
		for (int i = 1; i < arrRoadCoords.size(); i++) {

			LatLng point = arrRoadCoords.get(i);
			
			double distancePtLat, distancePtLong;
			distancePtLat = Math.abs(point.latitude - latitude);
			distancePtLong = Math.abs(point.longitude - longitude);
			
			// Distance is taken in raw degrees, not meters. The strict comparison keeps the
			// earlier index on ties. Example: arc (0,0),(0,1) with target (0,0.6) gives 0.6
			// against 0.4, so index 1.
			if (Math.hypot(distanceCoorLat, distanceCoorLong) > Math.hypot(distancePtLat, distancePtLong)) {
				distanceCoorLat = distancePtLat;
				distanceCoorLong = distancePtLong;
				pointIndex = i;
			}
		}	
		return pointIndex;
	}
	
	private int getStatusColor(String status){
		// Any status code other than the five listed falls back to the light color.
		int color = getResources().getColor(R.color.r_status_light);
		
		if(status.equals("L")){
			color = getResources().getColor(R.color.r_status_light);
		}else if(status.equals("M")){
			color = getResources().getColor(R.color.r_status_medium);
		}else if(status.equals("H")){
			color = getResources().getColor(R.color.r_status_heavy);
		}else if(status.equals("LM")){
			color = getResources().getColor(R.color.r_status_light_medium);
		}else if(status.equals("MH")){
			color = getResources().getColor(R.color.r_status_medium_heavy);
		}
		return color;	
	}
	
	private void getAllPlots() {
		Log.d(TAG, "getAllPlots: "+ directions);

		acPlots = new ArrayList<AccidentMapPlot>();
		String dir_route = "";
		// Only "Northbound" selects NB; every other title queries SB.
		if(directions.contains("Northbound")){
			dir_route = "NB";
		}else{
			dir_route = "SB";
		}
		database = dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			// Only advisories with status 'a' are read. Rows sorted by major road feed
			// setPlotMarkers, whose previous-minor-road check depends on this order.
			cur = database.rawQuery("SELECT * FROM advisory"
					+ " WHERE status='a' AND route='"+ dir_route +"' ORDER BY major_road_name DESC", null);
			while (cur.moveToNext()) {
				AccidentMapPlot map_plot = new AccidentMapPlot();
				
				map_plot.setMainRoad(cur.getString(cur.getColumnIndex("major_road_name")));
				map_plot.setMinorRoad(cur.getString(cur.getColumnIndex("minor_road_name")));
				map_plot.setAdvisoryType(cur.getString(cur.getColumnIndex("advisory_type")));
				// An unparsable coordinate throws and ends reading; rows read so far are kept and
				// still get markers.
				map_plot.setLatitude(Double.parseDouble(cur.getString(cur
						.getColumnIndex("latitude"))));
				map_plot.setLongitude(Double.parseDouble(cur.getString(cur
						.getColumnIndex("longitude"))));
				map_plot.setMessage(cur.getString(cur.getColumnIndex("message")));
				acPlots.add(map_plot);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) cur.close();
		}
		database.close();

		setPlotMarkers();
	}

	/**
	 * Places one marker per advisory. A marker whose minor road equals the previous marker's gets
	 * the default pin; otherwise its advisory type code chooses the icon, with "rr" and "rc"
	 * sharing the road-closed pin and unknown codes using the default.
	 */
	private void setPlotMarkers() {
		try {
			String prev = "";
			Log.d(TAG, "size: " + acPlots.size());
			markers = new ArrayList<Marker>();
			for (int i = 0; i < acPlots.size(); i++) {
				AccidentMapPlot map_plot = acPlots.get(i);
				String curr = map_plot.getMinorRoad();
				Log.d(TAG, "curr: " + curr +" prev: " + prev);
				MarkerOptions marker = new MarkerOptions().position(
						new LatLng(map_plot.getLatitude(), map_plot
								.getLongitude())).title(map_plot.getMessage());
				
				if(curr.equals(prev)){
					marker.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_default_pin));
				}else{
					String type = map_plot.getAdvisoryType();
					Log.d(TAG, "type: " + type);
					if (type.equals("va")) {
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_vehicular_pin));
					} else if (type.equals("s")) {
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_stalled_pin));
					} else if (type.equals("f")) {
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_flood_pin));
					} else if (type.equals("rr")) {
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_road_closed_pin));
					} else if(type.equals("rc")){
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_road_closed_pin));
					} else if (type.equals("r")) {
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_rally_pin));
					} else if(type.equals("fr")){
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_fire_pin));
					} else {
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_default_pin));
					}
				}
				// Markers are appended in acPlots order, keeping the two lists index-aligned.
				markers.add(map.addMarker(marker));
				// Each pass installs an identical listener on the map, replacing the previous one.
				// A click finds the advisory by marker index and opens AdvisoryRoadActivity with
				// its road names; returning true consumes the click, so no info window opens.
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					
					@Override
					public boolean onMarkerClick(Marker marker) {
						int position = markers.indexOf(marker);
						AccidentMapPlot map_plot = acPlots.get(position);
						Intent intent = new Intent(getActivity(), AdvisoryRoadActivity.class);
						intent.putExtra("major_road_name", map_plot.getMainRoad());
						intent.putExtra("minor_road_name", map_plot.getMinorRoad());
						startActivity(intent);
						return true;
					}
				});
				prev = curr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The asset is a JSON object keyed by major road name, each value an array of [lat, lng]
	 * pairs. The asset is read again on every call. A missing key throws JSONException, which is
	 * printed, and no entry is stored.
	 */
	private void loadArcCoordinates(String major_road_name){
		ArrayList<LatLng> arryLatLang = new ArrayList<LatLng>();
		String arcCoordinates = AppUtils.getInstance(getActivity()).loadArcCoorJSONFromAsset();
		try {
			JSONObject jsonParent = new JSONObject(arcCoordinates);
			JSONArray jsonArray = jsonParent.getJSONArray(major_road_name);
			int size = jsonArray.length();
			for(int i = 0; i < size; i++){
				JSONArray jsonCoordinates = jsonArray.getJSONArray(i);
				LatLng coordinate = new LatLng(jsonCoordinates.getDouble(0), jsonCoordinates.getDouble(1));
				arryLatLang.add(coordinate);
			}
			hashArcCoor.put(major_road_name, arryLatLang);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Fallback for when onMapReady has not yet set the map; fragment is already set because
		// onActivityCreated runs before onResume.
		if (map == null) {
			map = fragment.getMap();	
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
		// Removes the map fragment through the activity's manager; any exception here is printed
		// and ignored.
		try{
			Fragment fragment = this.getFragmentManager().findFragmentById(R.id.location_map);
			FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;
		Log.d(TAG, "setUpMap");

		MapsInitializer.initialize(getActivity());
		LatLng defaultCoors = new LatLng(latitude, longitude);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 11f));
		dbHelper = new DatabaseHelper(getActivity());
		getAllPlots();
		getTrafficUpdates();	
	}

}
