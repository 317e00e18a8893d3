/*
 * Shows one major road's traffic on a Google map: advisory pins read from the local advisory
 * table, and colored lines drawn between consecutive traffic plots and snapped onto a road outline
 * loaded from an asset JSON. onActivityCreated reads the road name and id from the hosting
 * activity's intent extras, then asks the child SupportMapFragment for the map asynchronously.
 * Once onMapReady stores the map, setup runs in a fixed order: camera, optional event pin,
 * getAllPlots, then getTrafficUpdates. getAllPlots opens the DatabaseHelper that getTrafficUpdates
 * reuses, and getTrafficUpdates loads the outline and draws northbound or southbound segments.
 * Picking a direction from the button's popup clears the map and reruns the same setup.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import com.priletix.mmdatrafficnavigator.api.GMapV2Direction;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.interfaces.AccidentMapPlot;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadwatchTrafficMapFragment extends Fragment implements Constants, OnMapReadyCallback{

    private final static String TAG ="RoadwatchTrafficMapFragment";

    private SupportMapFragment fragment;
    private GoogleMap map;

    GMapV2Direction md;
    Button btnDirection;

    /**
     * default lat lng for the map camera
     */
    private static double latitude = 14.56135784;
    /**
     * Initial camera center, used at zoom 14 by onMapReady and setUpMap before traffic plots move
     * the camera; the parameters of moveCamera with the same names shadow these fields.
     */
    private static double longitude = 121.04286178;


    /**
     * Filled from intent extras. major_road_name keys both database queries and the outline JSON,
     * while major_road_id selects the minor roads and the event pin (id "10"). The id must be
     * non-null before setup, since equals on null throws and the catch skips every later step.
     */
    String major_road_name;
    String major_road_id;
    boolean isEvent;

    //default direction to NB
    String directions = "Traffic Updates Northbound";
    ArrayList<String> minorRoads;

    /**
     * Road outline points in JSON order; each drawn line is an index range of this list, and
     * getNearestCoordinate snaps plot positions to indices in it.
     */
    ArrayList<LatLng> arrRoadCoords;

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    ArrayList<AccidentMapPlot> acPlots;
    /**
     * Filled in the same order as acPlots, so a marker's index here is the index of its advisory
     * in acPlots; the click listener depends on this.
     */
    ArrayList<Marker> markers;
    ArrayList<AccidentMapPlot> trafficPlots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_systemmap, container, false);

        btnDirection = (Button) v.findViewById(R.id.btnDirection);

        btnDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("Test","popup clicked");
                PopupMenu popup = new PopupMenu(getActivity(), btnDirection);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The chosen item's title becomes the direction. getRoadCoordinates only
                        // checks whether it contains "Southbound" or "Northbound", so a title with
                        // neither draws no traffic lines.
                        directions = (String) item.getTitle();
                        btnDirection.setText(directions);
                        if (map != null) {
                            // clear removes every marker and polyline, the event pin included, so
                            // setUpMap must redraw them all; while map is still null only the
                            // label changes, and onMapReady later draws with the new direction.
                            map.clear();

                            setUpMap();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no extras, the road fields stay null and the first equals on the id during setup
        // throws.
        Bundle bundle = this.getActivity().getIntent().getExtras();
        if (bundle != null) {
            major_road_name = bundle.getString("major_road_name");
            major_road_id = bundle.getString("major_road_id");
            isEvent = bundle.getBoolean("is_event");
        }

        //check if map already exists
        FragmentManager fm = getChildFragmentManager();

        // Reuses a map fragment already attached under location_map, as after recreation, so a
        // second one is not added.
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.location_map);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.location_map, fragment).commit();
        }

        md = new GMapV2Direction();
        // getMapAsync returns at once; all drawing happens later in onMapReady.
        fragment.getMapAsync(this);

    }


    /**
     * Repeats onMapReady's setup on the stored map and assumes map is non-null, which the popup
     * handler checks. An exception at any step is logged and the remaining steps are skipped.
     */
    private void setUpMap() {

        try {
            MapsInitializer.initialize(getActivity());

            LatLng defaultCoors = new LatLng(latitude,longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 14.0f));

            //set marker for event pin if id = 10 id = PHIL ARENA
            if (major_road_id.equals("10")) {
                setMarker();
            }

            //getAccident advisory plots if any
            getAllPlots();
            //getTraffic plots if any
            getTrafficUpdates();


        } catch (Exception ne) {
            Log.i("Test","error log");
            ne.printStackTrace();
        }
    }

    /**
     * Road id "10" always gets the fixed venue view at zoom 12 and ignores the arguments; any
     * other road centers on the given point at zoom 14.
     */
    private void moveCamera(double latitude, double longitude) {
        //center on the event venue if id = 10 id = PHIL ARENA
        if (major_road_id.equals("10")) {
            LatLng defaultCoors = new LatLng(14.794, 120.953);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 12.0f));
        }else{
            LatLng defaultCoors = new LatLng(latitude,longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 14.0f));
        }

    }

    /**
     * The pin is not added to markers, so a click on it gives index -1 in the advisory listener.
     */
    private void setMarker() {

        //phil arena
        MarkerOptions marker = new MarkerOptions().position(new LatLng(14.794022, 120.95362)).title("Philippine Arena").snippet("Ciudad de Victoria");

            // Changing marker icon
            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

            // adding marker
            map.addMarker(marker);

        }

    /**
     * Loads active advisories (status 'a') for the current major road into acPlots, then draws
     * them. It also creates dbHelper, which getTrafficUpdates reuses, so it must run first.
     */
    private void getAllPlots() {

        //get all advisory plots
        acPlots = new ArrayList<AccidentMapPlot>();
        dbHelper = new DatabaseHelper(getActivity());
        database = dbHelper.getReadableDatabase();

        //get all accident plots if any under given main road
        Cursor cur = null;
        try {
            AccidentMapPlot map_plot;
            String query = "SELECT * FROM " + "advisory" + " WHERE " + "major_road_name" + "=?  AND " + "status" + "='a' ORDER BY " + "major_road_name" + " DESC";
            cur = database.rawQuery(query, new String[]{String.valueOf(major_road_name)});
            // A latitude or longitude that fails parseDouble throws out of the loop: rows read
            // before it are kept, the cursor is closed in finally, and markers are still drawn for
            // those rows.
            while (cur.moveToNext()) {

                map_plot = new AccidentMapPlot();
                map_plot.setMainRoad(cur.getString(cur.getColumnIndex("major_road_name")));
                map_plot.setMinorRoad(cur.getString(cur.getColumnIndex("minor_road_name")));
                map_plot.setAdvisoryType(cur.getString(cur.getColumnIndex("advisory_type")));
                map_plot.setLatitude(Double.parseDouble(cur.getString(cur.getColumnIndex("latitude"))));
                map_plot.setLongitude(Double.parseDouble(cur.getString(cur.getColumnIndex("longitude"))));
                map_plot.setMessage(cur.getString(cur.getColumnIndex("message")));

                acPlots.add(map_plot);
            }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            if (cur != null) cur.close();
        }
        // Closed here; getTrafficUpdates opens its own readable database afterward.
        database.close();

        setPlotMarkers();
    }

    private void setPlotMarkers() {
        try {
            AccidentMapPlot map_plot;
            String prev = "";
            String curr;
            markers = new ArrayList<Marker>();
            for (int i = 0; i < acPlots.size(); i++) {
                map_plot = acPlots.get(i);
                curr = map_plot.getMinorRoad();
                    //set default marker
                    MarkerOptions marker;
                    marker = new MarkerOptions().position(new LatLng(map_plot.getLatitude(), map_plot.getLongitude())).title(map_plot.getMessage());
                // After the first row of a run on the same minor road, the next rows get the plain
                // pin. For example, minor roads X, X, Y give X's type pin, the default pin, then
                // Y's type pin. Only adjacent repeats count, since rows are not sorted by minor
                // road.
                if (curr.equals(prev)) {
                   marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_pin));
                } else {
                    // Type codes not listed fall back to the default pin; "rr" and "rc" share the
                    // road-closed pin.
                    String type = map_plot.getAdvisoryType();
                    if (type.equals("va")) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_vehicular_pin));
                    } else if (type.equals("s")) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_stalled_pin));
                    } else if (type.equals("f")) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flood_pin));
                    } else if (type.equals("rr")) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_road_closed_pin));
                    } else if (type.equals("rc")) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_road_closed_pin));
                    } else if (type.equals("r")) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_rally_pin));
                    } else if (type.equals("fr")) {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_fire_pin));
                    } else {
                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_pin));
                    }
                }

                // adding marker
                markers.add(map.addMarker(marker));

                // Each pass installs an equivalent listener that replaces the one before; with no
                // advisories, no listener is set.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        //get index of selected marker
                        int position = markers.indexOf(marker);

                        //marker is not an advisory plot, e.g. the event pin
                        if (position < 0) {
                            // Returning false lets the map's default click handling run.
                            return false;
                        }

                        //get indexed ac plot
                        AccidentMapPlot map_plot = acPlots.get(position);

                        // Opens AdvisoryRoadActivity with the clicked advisory's major and minor
                        // road names.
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
     * For each minor road of major_road_id, reads that road's traffic rows under major_road_name
     * into trafficPlots in minor-road order. That order decides which plots are joined by a
     * segment. Needs the dbHelper set by getAllPlots.
     */
    private void getTrafficUpdates() {

        //get all minor roads coor by id
        minorRoads = dbHelper.getMinorRoadNameArrayByRoadID(major_road_id);
        trafficPlots = new ArrayList<AccidentMapPlot>();

        database = dbHelper.getReadableDatabase();

        for (int i=0; i< minorRoads.size(); i++ ) {
            AccidentMapPlot trafficplot;
            String minor_road = minorRoads.get(i);
            // Doubling each single quote lets the name sit inside the SQL string literal, so St.
            // Mary's becomes St. Mary''s.
            if (minor_road.contains("'")) {
                minor_road = minor_road.replace("'", "''");
            }
            String query = "SELECT latitude,longitude, major_road_name , minor_road_name, routing FROM traffic WHERE minor_road_name=" + "'" + minor_road + "'" + " and major_road_name=?";
            Cursor cur = database.rawQuery(query, new String[]{String.valueOf(major_road_name)});

            while (cur.moveToNext()) {

                trafficplot = new AccidentMapPlot();
                trafficplot.setMainRoad(cur.getString(cur.getColumnIndex("major_road_name")));
                trafficplot.setMinorRoad(cur.getString(cur.getColumnIndex("minor_road_name")));
                String latitude = cur.getString(cur.getColumnIndex("latitude"));
                // Rows with a missing coordinate, either SQL NULL or the text null or NULL, are
                // skipped and the partly filled plot is dropped.
                if (latitude == null || latitude.equals("null") || latitude.equals("NULL")) {
                    continue;
                }
                trafficplot.setLatitude(Double.parseDouble(latitude));
                String longtitude = cur.getString(cur.getColumnIndex("longitude"));
                if (longtitude == null || longtitude.equals("null") || longtitude.equals("NULL")) {
                    continue;
                }
                trafficplot.setLongitude(Double.parseDouble(longtitude));
                trafficplot.setRoute(cur.getString(cur.getColumnIndex("routing")));

                trafficPlots.add(trafficplot);
            }
            cur.close();
        }

        database.close();

        // Outline loading and drawing run only when some plot remains, so the middle-plot lookup
        // in getRoadCoordinates never indexes an empty list.
        if (!trafficPlots.isEmpty()){
            getRoadCoordinates();
        }
    }

    /**
     * Walks the plots in reverse order and joins each one to the next in the reversed list. With
     * plots A, B, C, the reversed list is C, B, A, so segments C to B and B to A are drawn, each
     * colored by the starting plot's routing entries whose route is "NB". The last plot starts no
     * segment. A JSON or lookup error stops the drawing and is printed.
     */
    private void setPolyPlotMarkerNB() {

        AccidentMapPlot map_plot;
        double from_latitude;
        double from_longitude;

        try {
            // Reverses a copy so trafficPlots keeps its order for the southbound walk and the
            // middle-plot lookup.
            ArrayList<AccidentMapPlot> trafficPlotsReverse = new ArrayList<AccidentMapPlot>(trafficPlots);
            Collections.reverse(trafficPlotsReverse);

            for(int i=0, x=1; i<trafficPlotsReverse.size(); i++, x++ ){

                map_plot = trafficPlotsReverse.get(i);

                from_latitude = map_plot.getLatitude();
                from_longitude = map_plot.getLongitude();

                //loop through routing
                String routes = map_plot.getRoute();
                // routing must hold a JSON array of objects with "status" and "route"; invalid
                // JSON or a missing key throws.
                JSONArray t_routing = new JSONArray(routes);
                JSONObject tr;
                for(int j=0; j< t_routing.length(); j++) {

                    tr = t_routing.getJSONObject(j);

                    //low medium heavy , L, LM , M,  MH , H, U
                    String status = tr.getString("status");
                    int poly_color = getStatusColor(status);

                    //for each route
                    String route = tr.getString("route");

                    //from coordinates
                    if(x < trafficPlotsReverse.size() && route.equals("NB")) {

                        int start = getNearestCoordinate(from_latitude, from_longitude);

                        map_plot = trafficPlotsReverse.get(x);

                        //to coordinates
                        int end = getNearestCoordinate(map_plot.getLatitude(), map_plot.getLongitude());

                        plotPoints(start, end, poly_color, route);
                    }
                }
            }
        } catch (Exception e){
           e.printStackTrace();
        }
    }

    /**
     * Same walk as the northbound one, but in stored order and for "SB" entries; it also centers
     * the camera on the middle plot before and after drawing.
     */
    private void setPolyPlotMarkerSB() {

        AccidentMapPlot map_plot;
        double from_latitude;
        double from_longitude;

        try {
            // Middle index by integer division: with 5 plots it is 2, and with 4 plots it is also
            // 2.
            AccidentMapPlot midPlotTraffic = trafficPlots.get(trafficPlots.size() / 2);

            moveCamera(midPlotTraffic.getLatitude(),midPlotTraffic.getLongitude());

            for(int i=0, x=1; i<trafficPlots.size(); i++, x++ ){

                map_plot = trafficPlots.get(i);

                from_latitude = map_plot.getLatitude();
                from_longitude = map_plot.getLongitude();

               //loop through routing
                String routes = map_plot.getRoute();
                JSONArray t_routing = new JSONArray(routes);
                JSONObject tr;
                for(int j=0; j< t_routing.length(); j++) {

                    tr = t_routing.getJSONObject(j);

                    //low medium heavy , L, LM , M,  MH , H, U
                    String status = tr.getString("status");
                    int poly_color = getStatusColor(status);

                    //for each route
                    String route = tr.getString("route");

                    //from coordinates
                    if(x < trafficPlots.size() && route.equals("SB")) {

                        int start = getNearestCoordinate(from_latitude, from_longitude);

                        map_plot = trafficPlots.get(x);

                        //to coordinates
                        int end = getNearestCoordinate(map_plot.getLatitude(), map_plot.getLongitude());

                        plotPoints(start, end, poly_color, route);
                    }
                }
            }

            moveCamera(midPlotTraffic.getLatitude(), midPlotTraffic.getLongitude());

        } catch (Exception e){
           e.printStackTrace();
        }
    }

    /**
     * Draws the outline stretch between two outline indices as one 10-pixel polyline. Reversed
     * indices are swapped, so order does not matter: start 7 and end 3 add points 3 through 7,
     * five in all, and equal indices add a single point.
     */
    private void plotPoints(int start, int end, int color, String route){

        PolylineOptions rectLine = new PolylineOptions().width(10).color(color);

        LatLng coordinate;

        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        for (int i = start; i <= end; i++) {
            coordinate = arrRoadCoords.get(i);
            rectLine.add(coordinate);

        }
        map.addPolyline(rectLine);
    }

    /**
     * Linear scan for the outline point nearest the given position, using straight-line distance
     * in degrees through hypot; the strict comparison keeps the earlier index on ties. For
     * example, for target (14.56, 121.04), index 0 at (14.50, 121.00) is about 0.072 away and
     * index 1 at (14.55, 121.04) is 0.01 away, so 1 is returned. An empty outline makes get(0)
     * throw, which the drawing methods catch.
     */
    private int getNearestCoordinate(double latitude, double longitude){

        LatLng point;
        LatLng nearestCoor;
        int pointIndex = 0;

        //get double value of plot point
        nearestCoor = arrRoadCoords.get(pointIndex);

        //get absolute values
        double distanceCoorLat = Math.abs(nearestCoor.latitude - latitude);
        double distanceCoorLong = Math.abs(nearestCoor.longitude - longitude);
        double distancePtLat;
        double distancePtLong;

        //iterate through arc coor and get nearest point
        for (int i=1; i<arrRoadCoords.size(); i++) {
            point = arrRoadCoords.get(i);
            //get absolute values
            distancePtLat = Math.abs(point.latitude - latitude);
            distancePtLong = Math.abs(point.longitude - longitude);
            if (Math.hypot(distanceCoorLat, distanceCoorLong) > Math.hypot(distancePtLat, distancePtLong)) {
                //set new nearest distaance and index of distance
                distanceCoorLat = distancePtLat;
                distanceCoorLong = distancePtLong;
                pointIndex = i;
            }
        }
        return pointIndex;
    }

    /**
     * Maps routing status codes to color resources; "U" or any other unlisted code keeps the light
     * default.
     */
    private int getStatusColor(String status){
        //default color for light traffic
        int color = getResources().getColor(R.color.r_status_light);

        if (status.equals("L"))
            color =  getResources().getColor(R.color.r_status_light);
        else if (status.equals("M"))
            color = getResources().getColor(R.color.r_status_medium);
        else if (status.equals("H"))
            color = getResources().getColor(R.color.r_status_heavy);
        else if (status.equals("LM"))
            color = getResources().getColor(R.color.r_status_light_medium);
        else if (status.equals("MH"))
            color = getResources().getColor(R.color.r_status_medium_heavy);

        return color;
    }

    /**
     * Replaces arrRoadCoords with this road's outline from the asset JSON: an object keyed by road
     * name, each value an array of [latitude, longitude] pairs. A missing key or invalid JSON is
     * printed, and the list then stays empty or holds only the pairs read before the error.
     */
    private void loadArcCoordinates(String major_road_name){
        arrRoadCoords = new ArrayList<LatLng>();
        String arcCoordinates = AppUtils.getInstance(getActivity()).loadArcCoorJSONFromAsset();
        LatLng coordinate;
        try {
            JSONObject jsonParent = new JSONObject(arcCoordinates);
            JSONArray jsonArray = jsonParent.getJSONArray(major_road_name);
            JSONArray jsonCoordinates;

            int size = jsonArray.length();
            for (int i=0; i< size; i++){

                jsonCoordinates = jsonArray.getJSONArray(i);

                coordinate = new LatLng(jsonCoordinates.getDouble(0), jsonCoordinates.getDouble(1));

                arrRoadCoords.add(coordinate);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the outline, draws the segments for the chosen direction, then centers on the middle
     * plot. trafficPlots must be non-empty, which getTrafficUpdates ensures.
     */
    private void getRoadCoordinates() {

        loadArcCoordinates(major_road_name);

        if (directions.contains("Southbound")) {
            setPolyPlotMarkerSB();
        } else if (directions.contains("Northbound")) {
            setPolyPlotMarkerNB();
        }

        final AccidentMapPlot midPlotTraffic = trafficPlots.get(trafficPlots.size() / 2);

        moveCamera(midPlotTraffic.getLatitude(),midPlotTraffic.getLongitude());
    }

    /**
     * Looks up the fragment under location_map and removes it in a new transaction on the
     * activity's manager; any exception is printed and ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.location_map);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Makes the given points the outline and then draws southbound segments snapped to them; each
     * point is logged.
     */
    public void handleGetDirectionsResult(ArrayList<LatLng> result) {

        arrRoadCoords = result;
        PolylineOptions rectLine = new PolylineOptions().width(10).color(Color.RED);

        for(int i = 0 ; i < result.size() ; i++){
            rectLine.add(result.get(i));
            Log.i("Test", "Latitude" + result.get(i).latitude + "longitude" + result.get(i).longitude);
        }

       setPolyPlotMarkerSB();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            // Stored first, since every drawing method and the popup handler read this field.
            map= googleMap;

            MapsInitializer.initialize(getActivity());

            LatLng defaultCoors = new LatLng(latitude,longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 14.0f));

            //set marker for event pin if id = 10 id = PHIL ARENA
            if (major_road_id.equals("10")) {
                setMarker();
            }

            //getAccident advisory plots if any
            getAllPlots();
            //getTraffic plots if any
            getTrafficUpdates();

        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }
}
