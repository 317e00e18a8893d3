/*
 * Shows traffic advisories and road congestion on a Google Map for one travel direction,
 * northbound or southbound, picked from a popup on the direction button. Once the map is ready
 * (onMapReady, or setUpMap after a direction change), rows from the SQLite advisory table are
 * loaded into acPlots, active first and then cleared, optionally narrowed by a saved date filter.
 * They are drawn as pins whose clicks open FilteredAdvisoryActivity. Then, for each major road,
 * arc points from a JSON asset are cached in hashArcCoor, and traffic rows are paired into colored
 * polylines along that arc. The direction text, dir_route, acPlots, markers, trafficPlots and
 * arrRoadCoords are shared fields that each step fills before the next one reads them.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.priletix.mmdatrafficnavigator.FilteredAdvisoryActivity;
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
 * Implements OnMapReadyCallback so that getMapAsync in onActivityCreated can hand the map back to
 * onMapReady.
 */
public class HistoryMapFragment extends Fragment implements Constants, OnMapReadyCallback {

    private static final String TAG = "HistoryMapFragment";
    private SupportMapFragment fragment;
    private GoogleMap map;
    private boolean isZooming = false;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    
    ArrayList<AccidentMapPlot> trafficPlots;
    ArrayList<LatLng> arrRoadCoords;
    
    /**
     * Maps a major road name to that road's arc points in order. loadArcCoordinates fills it and
     * the polyline code reads it; on each redraw, put overwrites the old entry for a road.
     */
    HashMap<String, ArrayList<LatLng>> hashArcCoor = new HashMap<String, ArrayList<LatLng>>();
    
    private float previousZoomLevel = 10.0f;
    
    /**
     * acPlots and markers run in parallel: markers.get(i) is the pin drawn for acPlots.get(i), and
     * the click handler relies on this to find a pin's advisory.
     */
    ArrayList<AccidentMapPlot> acPlots;
    ArrayList<Marker> markers;
    
    /**
     * Fixed camera center, shown at zoom 11 each time the map is set up.
     */
    private static double latitude = 14.56135784;
    private static double longitude = 121.04286178;
    
    String filter;
	SharedPreferences prefs;
	
	Button btnDirection;
	/**
	 * Popup item titles replace this value. Later code only checks whether it contains Northbound
	 * or Southbound.
	 */
	String directions = "Traffic Updates Northbound";
	String dir_route;

    
    /**
     * Initializes the fragment.
     * */
    public HistoryMapFragment() { }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_systemmap, container, false);
    	btnDirection = (Button) view.findViewById(R.id.btnDirection);
        
    	btnDirection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Test", "popup clicked");
				PopupMenu popup = new PopupMenu(getActivity(), btnDirection);
				popup.getMenuInflater().inflate(R.menu.history_popup_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Switch direction and redraw the map
						directions = (String) item.getTitle();
						btnDirection.setText(directions);
						// map stays null until onMapReady or onResume sets it. A direction picked
						// before then only changes the button text, and it takes effect when the
						// map first loads.
						if (map != null) {
							// setUpMap only adds pins and lines, so clearing first removes those
							// of the previous direction.
							map.clear();
							setUpMap();
						}
						return true;
					}
				});
				popup.show();
				
			}
    		
    	});
        return view;
    }
    
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	
		dbHelper = new DatabaseHelper(getActivity());
    	
    	Bundle bundle = this.getActivity().getIntent().getExtras();
    	
    	if(bundle!=null)
    	{
        	// Bundle.getFloat gives 0 when the intent has extras but no zoom_level key.
        	previousZoomLevel =  bundle.getFloat("zoom_level");
    	}
    	
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.location_map);
        // The layout may already contain the map fragment. Creating one only when it is missing
        // avoids adding a second map.
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.location_map, fragment).commit();
        }
        // The map is delivered later on the main thread through onMapReady.
        fragment.getMapAsync(this);
    }
	
    @SuppressLint("SimpleDateFormat")
	private void setUpMap() {
	
    	// Repeats the setup in onMapReady on the existing map, so callers must make sure map is
    	// non-null.
    	LatLng currLatlang = new LatLng(latitude, longitude);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(currLatlang, 11));
        
        // If filter_by is absent, filter stays null and the unfiltered queries are used.
        prefs = getActivity().getSharedPreferences("mmda_navigator_prefs", Context.MODE_PRIVATE);
		if(prefs!=null){
			filter = prefs.getString("filter_by",null);
        }
		
		// Any direction text without Northbound maps to SB; for example, "Traffic Updates
		// Southbound" gives SB.
		if(directions.contains("Northbound")) {
			dir_route = "NB";
		} else {
			dir_route = "SB";
		}
		// Both branches reach setPlotMarkers through the cleared-plot step, so the pins are drawn
		// before getTrafficUpdates adds the polylines.
		if(filter == null){
			getAllActivePlots();
		}else{
			Log.d(TAG, "load by filter");
			getAllActivePlotsByFilter(filter);
		}
        
		getTrafficUpdates();
    }
	
	private void getAllActivePlots(){		
		Log.d(TAG, "filter map plots");

		// acPlots is reset only here and in getAllActivePlotsByFilter. The cleared-plot methods
		// append to it, so the list holds active advisories first and cleared ones after, each
		// group newest first by log_date.
		acPlots = new ArrayList<AccidentMapPlot>();
		
		dbHelper = new DatabaseHelper(getActivity());
		database = dbHelper.getReadableDatabase();   	
    	try {
    		
			Cursor cursor = database.rawQuery("SELECT * FROM advisory WHERE status='a' AND route='" + dir_route + "' ORDER BY log_date DESC", null);
			while(cursor.moveToNext())
			{
				AccidentMapPlot map_plot = new AccidentMapPlot();				
				
				String majorRoad = cursor.getString(cursor.getColumnIndex("major_road_name"));
				// Looks up the road's ID with another helper query for each row. The marker click
				// later passes this ID on.
				String id = dbHelper.selectMajorRoadID(majorRoad);
				map_plot.setMainRoadID(id);
				
				map_plot.setMainRoad(cursor.getString(cursor.getColumnIndex("major_road_name")));
				map_plot.setMinorRoad(cursor.getString(cursor.getColumnIndex("minor_road_name")));				
				map_plot.setAdvisoryType(cursor.getString(cursor.getColumnIndex("advisory_type")));
				// A null or non-numeric coordinate throws here. The catch below then ends the
				// loop, and rows already added stay in acPlots.
				map_plot.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));				
				map_plot.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
				map_plot.setMessage(cursor.getString(cursor.getColumnIndex("message")));				
				map_plot.setStatus(cursor.getString(cursor.getColumnIndex("status")));	
				map_plot.setRoute(cursor.getString(cursor.getColumnIndex("route")));				
				acPlots.add(map_plot);

			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	database.close();
    	// Runs the cleared query next so its rows are appended after the active ones.
    	getAllClearedPlots();
	}

	
    private void getAllClearedPlots() {
		
		dbHelper = new DatabaseHelper(getActivity());	
    	database = dbHelper.getReadableDatabase();   	
    	try {    		
			// Same field mapping as the active query but for status 'c'. These rows get the
			// cleared pin icon.
			Cursor cursor = database.rawQuery("SELECT * FROM advisory WHERE status='c' AND route='" + dir_route + "' ORDER BY log_date DESC", null);
			while(cursor.moveToNext())
			{
				AccidentMapPlot map_plot = new AccidentMapPlot();				
				
				String majorRoad = cursor.getString(cursor.getColumnIndex("major_road_name"));
				String id = dbHelper.selectMajorRoadID(majorRoad);
				map_plot.setMainRoadID(id);
				
				map_plot.setMainRoad(cursor.getString(cursor.getColumnIndex("major_road_name")));
				map_plot.setMinorRoad(cursor.getString(cursor.getColumnIndex("minor_road_name")));				
				map_plot.setAdvisoryType(cursor.getString(cursor.getColumnIndex("advisory_type")));
				map_plot.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));				
				map_plot.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
				map_plot.setMessage(cursor.getString(cursor.getColumnIndex("message")));				
				map_plot.setStatus(cursor.getString(cursor.getColumnIndex("status")));	
				map_plot.setRoute(cursor.getString(cursor.getColumnIndex("route")));				
				acPlots.add(map_plot);

			}

			cursor.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    	database.close();	 
    	// Pins are drawn only after both lists are merged, so marker indices match acPlots.
    	setPlotMarkers();		
	}

    private void getAllActivePlotsByFilter(String filter){
		acPlots = new ArrayList<AccidentMapPlot>();
			
		dbHelper = new DatabaseHelper(getActivity());
		database = dbHelper.getReadableDatabase();   	
    	try {	    		
			// The saved filter text is placed right after log_date in the WHERE clause, so it must
			// supply a whole comparison (operator and operand) on that column.
			Cursor cursor = database.rawQuery("SELECT * FROM advisory WHERE status='a' AND log_date " + filter + " AND route='" + dir_route +"' ORDER BY log_date DESC", null);
			while(cursor.moveToNext())
			{
				AccidentMapPlot map_plot = new AccidentMapPlot();				
				
				String majorRoad = cursor.getString(cursor.getColumnIndex("major_road_name"));
				String id = dbHelper.selectMajorRoadID(majorRoad);
				map_plot.setMainRoadID(id);
				
				map_plot.setMainRoad(cursor.getString(cursor.getColumnIndex("major_road_name")));
				map_plot.setMinorRoad(cursor.getString(cursor.getColumnIndex("minor_road_name")));				
				map_plot.setAdvisoryType(cursor.getString(cursor.getColumnIndex("advisory_type")));
				map_plot.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));				
				map_plot.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
				map_plot.setMessage(cursor.getString(cursor.getColumnIndex("message")));				
				map_plot.setStatus(cursor.getString(cursor.getColumnIndex("status")));	
				map_plot.setRoute(cursor.getString(cursor.getColumnIndex("route")));				
				acPlots.add(map_plot);

			}

			cursor.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	database.close();
    	// Passes the same filter so the cleared rows cover the same date range.
    	getAllClearedPlotsByFilter(filter);		
	}   

private void getAllClearedPlotsByFilter(String filter) {
		
		dbHelper = new DatabaseHelper(getActivity());	
    	database = dbHelper.getReadableDatabase();   	
    	try {    		
			Cursor cursor = database.rawQuery("SELECT * FROM advisory WHERE status='c' AND log_date " + filter + " AND route='" + dir_route + "' ORDER BY log_date DESC", null);
			while(cursor.moveToNext())
			{
				AccidentMapPlot map_plot = new AccidentMapPlot();				
				
				String majorRoad = cursor.getString(cursor.getColumnIndex("major_road_name"));
				String id = dbHelper.selectMajorRoadID(majorRoad);
				map_plot.setMainRoadID(id);
				
				map_plot.setMainRoad(cursor.getString(cursor.getColumnIndex("major_road_name")));
				map_plot.setMinorRoad(cursor.getString(cursor.getColumnIndex("minor_road_name")));				
				map_plot.setAdvisoryType(cursor.getString(cursor.getColumnIndex("advisory_type")));
				map_plot.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude"))));				
				map_plot.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude"))));
				map_plot.setMessage(cursor.getString(cursor.getColumnIndex("message")));				
				map_plot.setStatus(cursor.getString(cursor.getColumnIndex("status")));	
				map_plot.setRoute(cursor.getString(cursor.getColumnIndex("route")));			
				acPlots.add(map_plot);

			}

			cursor.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    	database.close();	 
    	setPlotMarkers();		
	}	


/**
 * Sets all advisory plot markers on map
 * */
private void setPlotMarkers() {
	try {
		Log.d(TAG, "setPlot markers plot size: " + acPlots.size());
		// Rebuilt on every draw so its indices line up with the current acPlots.
		markers = new ArrayList<Marker>();
		for(int i =0; i < acPlots.size();i++){
			
			final AccidentMapPlot map_plot = acPlots.get(i);
			
			MarkerOptions marker = new MarkerOptions().position(new LatLng(map_plot.getLatitude(), map_plot.getLongitude())).title(map_plot.getMessage());

			// Status a gets the regular pin. Every other status, including c, gets the _g variant.
			if(map_plot.getStatus().equals("a")){
				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_pin));
			}else{
				marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_pin_g));
			}
			
            // Markers are added in acPlots order, which keeps the two lists index-aligned.
            markers.add(map.addMarker(marker));
            
            // The map holds only one marker click listener, so each pass replaces the previous
            // one. The listener left at the end handles every pin; this works because it looks the
            // plot up by index rather than using this iteration's map_plot.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					
					// indexOf matches the Marker object that addMarker returned. For example, the
					// third pin added gives 2, which selects acPlots.get(2).
					int position = markers.indexOf(marker);
					AccidentMapPlot map_plot = acPlots.get(position);
					
					String id = map_plot.getMainRoadID();
					String major = map_plot.getMainRoad();
					String minor = map_plot.getMinorRoad();
					String latitude = String.valueOf(map_plot.getLatitude());
					String longitude = String.valueOf(map_plot.getLongitude());
					String route = map_plot.getRoute();
					
					// Checks whether active advisories for both NB and SB exist at this exact spot
					// on this major and minor road pair.
					boolean exists = checkLatLongBound(major,minor,latitude,longitude);
					
					// When both bounds exist, the user picks which one to open.
					if(exists){
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setTitle("Select route:");
						final CharSequence[] bounds = {"Northbound","Southbound"};
						dialog.setItems(bounds, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface log, int pos) {
								
								
								String bound;
						    	
								// Item 0 is Northbound, following the order of the bounds array.
								if(pos == 0){
									bound = "NB";
								}else{
									bound = "SB";
								}
								
								Intent intent = new Intent(getActivity(),FilteredAdvisoryActivity.class);
								intent.putExtra("major_road_id", id);
								intent.putExtra("road", major + " " + minor);
								intent.putExtra("bound", bound);							
								intent.putExtra("major_road_name", major);
								intent.putExtra("minor_road_name", minor);
								// Tells the opened screen that it came from this map and which
								// date filter was in effect; filter may be null.
								intent.putExtra("from", "history_map");
								intent.putExtra("filter", filter);
								
								startActivity(intent);
								
							}
						});
						
						dialog.show();
					}else{
						// When only one bound (or none) is active here, the advisory's own route
						// is sent as the bound.
						Intent intent = new Intent(getActivity(),FilteredAdvisoryActivity.class);
						intent.putExtra("major_road_id", id);
						intent.putExtra("road", major + " " + minor);
						intent.putExtra("bound", route);							
						intent.putExtra("major_road_name", major);
						intent.putExtra("minor_road_name", minor);
						intent.putExtra("from", "history_map");
						intent.putExtra("filter", filter);
						
						startActivity(intent);
					}    	
					
					
					// Returning true consumes the click, so the map's default marker behavior,
					// such as opening the title window, is skipped.
					return true;
				}
			});
		}
    	
    
    }catch (Exception e) {
        e.printStackTrace();
    }        
    
} 

/**
 * Returns true when active advisories exist for both bounds at the given spot.
 * */
private boolean checkLatLongBound(String major, String minor, String latitude, String longitude){
	
	// If anything in the try throws before the check, this initial true is what gets returned.
	boolean isExisted = true;
	
	ArrayList<String> routes = new ArrayList<String>();
	
	// Reuses the dbHelper that the most recent loading method left in the field.
	database = dbHelper.getReadableDatabase();
	try {
		
		Cursor cursor = database.rawQuery("SELECT * FROM advisory WHERE latitude=? AND longitude=? AND major_road_name=? AND status='a'AND minor_road_name=? ", new String[] { latitude, longitude, major, minor });
		
		while(cursor.moveToNext()){		
			routes.add(cursor.getString(cursor.getColumnIndex("route")));
		}	
		
		cursor.close();	

		database.close();
		
		// True only when both NB and SB appear; repeats of one bound are not enough, so [NB, NB]
		// gives false.
		if(routes.contains("NB") && routes.contains("SB")){
			isExisted = true;
		}else{
			isExisted = false;
		}
  	      	
	} catch (Throwable e) {
	}

	return isExisted;
}

    

    @Override
    public void onResume() {
        super.onResume();

        // Instantiate map object
        if (map == null) {
            // Covers the case where onResume runs before onMapReady has stored the map.
            map = fragment.getMap();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");

        try {
        	// Looks up the map fragment by its container ID and removes it in a transaction. Any
        	// failure is only printed.
        	Fragment fragment = getFragmentManager().findFragmentById(R.id.location_map);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();            
        } catch (Exception e) {
           e.printStackTrace();
        } 
    }
    
    /**
     * For each major road, its arc must be loaded before its traffic is plotted, because the
     * plotting step reads that road's entry in hashArcCoor.
     */
    private void getTrafficUpdates(){
    	dbHelper = new DatabaseHelper(getActivity());
    	database = dbHelper.getReadableDatabase();
    	
    	ArrayList<MajorRoad> majorRoads = dbHelper.getAllMajorRoads();
    	for (int i=0; i < majorRoads.size(); i++)
        {
        	//Load Coordinates of each major roads using Hashmap<MajorRoadName, ArrayList<LatLng>>
        	MajorRoad majorRoad = majorRoads.get(i);
        	loadArcCoordinates(majorRoad.getRoadName());
        	
        	// Plot traffic per major road
        	getTrafficUpdates(majorRoad.getId(), majorRoad.getRoadName());
        }
		database.close();
    }
    
    /**
     * Collects the traffic rows of every minor road under one major road into a fresh
     * trafficPlots. It then points arrRoadCoords at that road's arc and draws the segments for the
     * chosen direction.
     */
    private void getTrafficUpdates(String major_road_id, String major_road_name) 
	{
		ArrayList<String> minorRoads = dbHelper.getMinorRoadNameArrayByRoadID(major_road_id);
		
		trafficPlots = new ArrayList<AccidentMapPlot>();
        
		database = dbHelper.getReadableDatabase();            
        for(int i = 0; i < minorRoads.size(); i++){
        
	        String minor_road = minorRoads.get(i);
	        
	        // Doubles each apostrophe so the name stays a valid SQL string literal; for example,
	        // one ' becomes ''.
	        if(minor_road.contains("'")){
	        	minor_road = minor_road.replace("'", "''");
	        }
	        
	        Cursor cur = database.rawQuery("SELECT latitude,longitude, major_road_name , minor_road_name, routing FROM traffic WHERE minor_road_name='" + minor_road + "' and major_road_name='" + major_road_name + "'", null);        
	        
	        while(cur.moveToNext()){
	        	AccidentMapPlot trafficplot = new AccidentMapPlot();
	        	trafficplot.setMainRoad(cur.getString(cur.getColumnIndex("major_road_name")));
				trafficplot.setMinorRoad(cur.getString(cur.getColumnIndex("minor_road_name")));
	        	
				String latitude = cur.getString(cur.getColumnIndex("latitude"));
				// Skips rows whose latitude or longitude is SQL NULL or the text null or NULL, so
				// they are left out of the pairing.
				if(latitude != null && !latitude.equals("null") && !latitude.equals("NULL")) {
					trafficplot.setLatitude(Double.parseDouble(latitude));
					String longtitude = cur.getString(cur.getColumnIndex("longitude"));
					if(longtitude != null && !longtitude.equals("null") && !longtitude.equals("NULL")) {
						trafficplot.setLongitude(Double.parseDouble(longtitude));
						// The routing column holds JSON array text, with a status and a route in
						// each entry; it is parsed when the lines are drawn.
						trafficplot.setRoute(cur.getString(cur.getColumnIndex("routing")));
						trafficPlots.add(trafficplot);
					}	
				}
	        }
	        
	        cur.close();    
        }
        
        
        database.close();
        
        // This is null if the asset has no array for this road. The drawing step then ends in its
        // catch as soon as it needs a coordinate.
        arrRoadCoords = hashArcCoor.get(major_road_name);
       
        // Direction text containing neither word draws no traffic lines.
        if(directions.contains("Southbound")) {
        	setPolyPlotMarkerSB();
        } else if(directions.contains("Northbound")) {
        	setPolyPlotMarkerNB();
        }
        
    }
    
    /**
     * Re-reads the whole asset for each road. The JSON is an object keyed by major road name, and
     * each value is an array of [lat, lng] arrays in arc order.
     */
    private void loadArcCoordinates(String major_road_name){ 
    	
    	ArrayList<LatLng> arryLatLang = new ArrayList<LatLng>();
				
		String arcCoordinates = AppUtils.getInstance(getActivity()).loadArcCoorJSONFromAsset();
		    		
		try {
			JSONObject jsonParent = new JSONObject(arcCoordinates);
			// A missing road key throws JSONException, so no entry is stored for that road.
			JSONArray jsonArray = jsonParent.getJSONArray(major_road_name);
		    	
			int size = jsonArray.length();
	    	for(int i=0; i < size; i++){
	    	
	    		JSONArray jsonCoordinates = jsonArray.getJSONArray(i);
	    		
	    		
	    		// Index 0 holds the latitude and index 1 the longitude.
	    		LatLng coordinate = new LatLng(jsonCoordinates.getDouble(0), jsonCoordinates.getDouble(1));
	    		arryLatLang.add(coordinate);
	    	
	    	}
	    	
	    	hashArcCoor.put(major_road_name, arryLatLang);
	    	
		} catch (JSONException e) {
			e.printStackTrace();
        }
		
    }
    
    private void setPolyPlotMarkerNB(){
    	try {
    		
    		// This is the same list, not a copy, so trafficPlots itself gets reversed. Northbound
    		// pairs therefore run in the opposite order to the southbound ones.
    		ArrayList<AccidentMapPlot> trafficPlotsReverse = trafficPlots;
    		Collections.reverse(trafficPlotsReverse);
    		
    		
    		// x is always i + 1, the index of the plot paired with the current one.
    		int x = 1;
    		int start;
    		int end;
    		
    		for(int i=0; i < trafficPlotsReverse.size(); i++){	    		
	    	
	    		AccidentMapPlot map_plot = trafficPlotsReverse.get(i);
	    		
	    		double from_latitude = map_plot.getLatitude();
	    		double from_longitude = map_plot.getLongitude();
	    	
	    		String routes = map_plot.getRoute();
					
	    		JSONArray t_routing = new JSONArray(routes);
					
	    		// One plot may carry several routing entries. Only NB entries draw, each colored
	    		// by its own status.
	    		for(int j = 0; j < t_routing.length(); j++){
					JSONObject tr = t_routing.getJSONObject(j);
							
					String status = tr.getString("status");
				    int poly_color = getStatusColor(status);
				    String route = tr.getString("route");
				    
					// The x < size check skips the last plot, which has no successor; for example,
					// 3 plots give the segments 0 to 1 and 1 to 2.
					if((x < trafficPlotsReverse.size()) && route.equals("NB")){			
						
						// Both ends snap to the nearest arc point, so the line follows the road's
						// shape instead of running straight between the two plots.
						start = getNearestCoordinate(from_latitude, from_longitude);	
						
						AccidentMapPlot map_plot1 = trafficPlotsReverse.get(x);
						
						end = getNearestCoordinate(map_plot1.getLatitude(), map_plot1.getLongitude());
						     
						plotPoints(start, end, poly_color, route);						
					}
				}
				x+=1;

    		}
	    	

   		
        }catch (Exception e) {
            e.printStackTrace();
        }     	    
		
    }
    
    private void setPolyPlotMarkerSB(){
    	try {
    		
    		int start;
    		int end;
    		
    		int x = 1;
    		
    		// Uses trafficPlots in query order, pairing each plot with the next one like the
    		// northbound method, but draws only SB entries.
    		for(int i=0; i < trafficPlots.size(); i++){
    			    		
	    	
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
						start = getNearestCoordinate(from_latitude, from_longitude);		
						
						AccidentMapPlot map_plot1 = trafficPlots.get(x);
						
						end = getNearestCoordinate(map_plot1.getLatitude(), map_plot1.getLongitude());
						
						plotPoints(start, end, poly_color, route);
					}
				}
				x+=1;
    		}
	    	

   		
        }catch (Exception e) {
            e.printStackTrace();
        }    	    
		
    }
    
    

    private void plotPoints( int start, int end, int color, String route){
			
			// Line width is 10 screen pixels, drawn in the status color.
			PolylineOptions rectLine = new PolylineOptions().width(10).color(color);		
			
			// Swaps the ends so the loop counts upward; for example, start 7 and end 3 draws arc
			// points 3 through 7, five points. Equal indices give a one-point polyline.
			if (start > end) {
				  int temp = start;
				  start = end;
				  end = temp;
			}
			for(int i = start; i <= end; i++){
				LatLng coordinate = arrRoadCoords.get(i);
				rectLine.add(coordinate);
			}
			
			map.addPolyline(rectLine);					
	}
    
    /**
     * Scans arrRoadCoords for the point with the smallest planar distance in raw degrees. Because
     * the comparison is strict, ties keep the earlier index. Example: arc points (14.50,121.00)
     * and (14.60,121.00) with target (14.58,121.00) give distances 0.08 and then 0.02, so the
     * result is index 1.
     */
    private int getNearestCoordinate(double latitude, double longitude){
    	int pointIndex = 0;
    	
    	// The scan starts from index 0, so the arc list must be non-empty.
    	LatLng nearestCoor = arrRoadCoords.get(pointIndex);
    	double distanceCoorLat = Math.abs(nearestCoor.latitude-latitude);
    	double distanceCoorLong = Math.abs(nearestCoor.longitude-longitude);
    	
    	double distancePtLat;
    	double distancePtLong;
    	
    	for(int i=1; i < arrRoadCoords.size(); i++){
    		
    		LatLng point = arrRoadCoords.get(i);
    		
    		distancePtLat = Math.abs(point.latitude-latitude);
    		distancePtLong = Math.abs(point.longitude-longitude);
    		
    		if(Math.hypot(distanceCoorLat, distanceCoorLong) > Math.hypot(distancePtLat, distancePtLong)){
    			distanceCoorLat = distancePtLat;
    			distanceCoorLong = distancePtLong;
    			pointIndex = i;	    			
    		}
    	}
    	
    	
    	return pointIndex;
    }
    
    private int getStatusColor(String status){
    	// Light is the fallback for any status not listed below, such as an empty string.
    	int color = getResources().getColor(R.color.r_status_light);		
		
		if(status.equals("L")){
			color = getResources().getColor(R.color.r_status_light);
		}else if(status.equals("M")){
			color =	getResources().getColor(R.color.r_status_medium);
		}else if(status.equals("H")){
			color = getResources().getColor(R.color.r_status_heavy);
		}else if(status.equals("LM")){
			color = getResources().getColor(R.color.r_status_light_medium);
		}else if(status.equals("MH")){
			color = getResources().getColor(R.color.r_status_medium_heavy);
		}
		
		return color;
    }
	
	/**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
    	// Stores the map, then runs the same setup as setUpMap: camera, filter, direction, pins,
    	// then traffic lines.
    	map = googleMap;
    	LatLng currLatlang = new LatLng(latitude, longitude);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(currLatlang, 11));
        
        prefs = getActivity().getSharedPreferences("mmda_navigator_prefs", Context.MODE_PRIVATE);
		if(prefs!=null){
			filter = prefs.getString("filter_by",null);
        }
		
		if(directions.contains("Northbound")) {
			dir_route = "NB";
		} else {
			dir_route = "SB";
		}
		if(filter == null){
			getAllActivePlots();
		}else{
			Log.d(TAG, "load by filter");
			getAllActivePlotsByFilter(filter);
		}
        
		getTrafficUpdates();
    }
}
