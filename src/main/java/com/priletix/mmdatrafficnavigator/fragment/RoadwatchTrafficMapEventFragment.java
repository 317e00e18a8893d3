/*
 * Shows traffic for one event on a Google map. Once the map is ready, the code looks up the event
 * location through DatabaseHelper and reads the located rows of events_traffic for each minor road
 * of the given road ID. It then draws coloured two-point segments between consecutive plots for
 * the direction picked in the popup. Picking a popup item clears the map and runs the same
 * load-and-draw path again through setUpMap. The fields trafficPlots, acPlots and arrRoadCoords
 * are filled by one method and read by the drawing helpers, so the filling method must run first.
 * A separate path sends start and end points to a directions task and, on its result, draws the
 * returned route and then redraws the segments.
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
import com.priletix.mmdatrafficnavigator.api.EventsGetDirectionsAsyncTask;
import com.priletix.mmdatrafficnavigator.api.GMapV2Direction;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.interfaces.AccidentMapPlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadwatchTrafficMapEventFragment extends Fragment implements Constants, OnMapReadyCallback {
  private SupportMapFragment fragment;
  private GoogleMap map;
  /**
   * Default camera centre, used at zoom 14 each time the map is set up and left in place when no
   * traffic plot is found.
   */
  private static double latitude = 14.56135784;
  private static double longitude = 121.04286178;
  private static final String TAG = "RoadwatchTrafficMapEventFragment";
  /**
   * Advisory plots read by getAllPlots; setPlotMarkers and the marker click handler use the same
   * list and its indexes.
   */
  ArrayList<AccidentMapPlot> acPlots;
  DatabaseHelper dbHelper;
  SQLiteDatabase database;
  String major_road_name, major_road_id, event_name;
  ArrayList<String> minorRoads;
  /**
   * Located traffic plots for the event, rebuilt from scratch on every getTrafficUpdates call and
   * read by the polyline and camera helpers.
   */
  ArrayList<AccidentMapPlot> trafficPlots;
  GMapV2Direction md;
  /**
   * Route points passed to handleGetDirectionsResult; plotPoints and getNearestCoordinate index
   * into this list.
   */
  ArrayList<LatLng> arrRoadCoords;
  /**
   * Popup title chosen by the user. getTrafficUpdates takes the northbound drawing when the text
   * contains "Northbound" and the southbound drawing otherwise, so the default value starts on
   * northbound.
   */
  String directions = "Traffic Updates Northbound";
  Button btnDirection;
  boolean isEvent;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View layout = inflater.inflate(R.layout.fragment_systemmap, container,
            false);

    // The button both opens the direction popup and shows the chosen title as its text.
    btnDirection = (Button) layout.findViewById(R.id.btnDirection);
    btnDirection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Log.i("Test", "popup clicked");
        //creating a popup menu
        PopupMenu popup = new PopupMenu(getActivity(), btnDirection);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {

            // The menu item title becomes the direction string that later picks the northbound or
            // southbound drawing.
            directions = (String) item.getTitle();
            btnDirection.setText(directions);
            // Before onMapReady has run, map is still null, so the choice is only stored and used
            // when the map first loads.
            if (map != null) {
              // Clearing first stops the segments of the old direction from staying under the new
              // ones.
              map.clear();
              setUpMap();
            }

            return true;
          }
        });
        //displaying the popup
        popup.show();
      }
    });
    return layout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Extras come from the hosting activity's intent. When there are none, event_name and
    // major_road_id stay null and the later database lookups run with null.
    Bundle bundle = getActivity().getIntent().getExtras();
    if (bundle != null) {
      event_name = bundle.getString("major_road_name");
      major_road_id = bundle.getString("major_road_id");
      isEvent = bundle.getBoolean("is_event");
    }

    FragmentManager fm = getChildFragmentManager();
    // Reuses a map fragment that the child manager already holds, so only one SupportMapFragment
    // sits in the container.
    fragment = (SupportMapFragment) fm.findFragmentById(R.id.location_map);
    if (fragment == null) {
      fragment = SupportMapFragment.newInstance();
      fm.beginTransaction().replace(R.id.location_map, fragment).commit();
    }

    md = new GMapV2Direction();
    // Map work is delayed until onMapReady, because map stays null until then.
    fragment.getMapAsync(this);

  }

  /**
   * Repeats the onMapReady sequence on an existing map: centre the camera, look up the event
   * location, draw the traffic and add the fixed marker.
   */
  private void setUpMap() {
    MapsInitializer.initialize(getActivity());
    LatLng defaultCoors = new LatLng(latitude, longitude);
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 14.0f));

    dbHelper = new DatabaseHelper(getActivity());

    //get the event location
    major_road_name = dbHelper.getEventLocation(event_name);

    //get traffic updates
    getTrafficUpdates();
    setMarker();
  }

  /**
   * The parameters hide the static default coordinates, so this moves to the given point and
   * leaves the defaults unchanged.
   */
  private void moveCamera(double latitude, double longitude) {
    LatLng defaultCoors = new LatLng(latitude, longitude);
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 14.0f));
  }

  /**
   * Loads the active advisories (status 'a') for the current major road into acPlots and then
   * draws them. A failed query is only logged, and whatever plots were read before the failure are
   * still drawn.
   */
  private void getAllPlots() {

    acPlots = new ArrayList<AccidentMapPlot>();

    //Read all advisory plots from local database
    database = dbHelper.getReadableDatabase();
    try {
      Cursor cur = database
              .rawQuery("SELECT * FROM advisory WHERE major_road_name=?"
                      + "  AND status='a' ORDER BY major_road_name desc",
                      new String[]{String.valueOf(major_road_name)});

      while (cur.moveToNext()) {
        AccidentMapPlot map_plot = new AccidentMapPlot();
        map_plot.setMainRoad(cur.getString(cur
                .getColumnIndex("major_road_name")));
        map_plot.setMinorRoad(cur.getString(cur
                .getColumnIndex("minor_road_name")));
        map_plot.setAdvisoryType(cur.getString(cur
                .getColumnIndex("advisory_type")));
        // Latitude and longitude are stored as text and parsed here; a value that does not parse
        // ends the read through the catch below.
        map_plot.setLatitude(Double.parseDouble(cur.getString(cur
                .getColumnIndex("latitude"))));
        map_plot.setLongitude(Double.parseDouble(cur.getString(cur
                .getColumnIndex("longitude"))));
        map_plot.setMessage(cur.getString(cur
                .getColumnIndex("message")));
        acPlots.add(map_plot);
      }
      cur.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    database.close();


    setPlotMarkers();
  }

  /**
   * Adds one marker per advisory, titled with its message. A type-specific icon is used only when
   * a plot's main road differs from the previous plot's. Because getAllPlots filters on a single
   * road, only the first plot gets a type icon and every later one gets the default pin.
   */
  private void setPlotMarkers() {

    try {
      // prev starts empty, so the first plot always takes the type branch unless its road name is
      // empty.
      String curr, prev = "";
      for (int i = 0; i < acPlots.size(); i++) {


        AccidentMapPlot map_plot = acPlots.get(i);
        curr = map_plot.getMainRoad();
        Log.d(TAG, "curr: " + curr
                + " prev: " + prev);

        MarkerOptions marker = new MarkerOptions()
                .position(new LatLng(map_plot.getLatitude(), map_plot.getLongitude()))
                .title(map_plot.getMessage());
        if (curr.equals(prev)) {
          marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_pin));
        } else {
          String type = map_plot.getAdvisoryType();
          Log.d(TAG, "type: " + type);
          // Two codes, "rr" and "rc", share the road-closed pin, and any code not listed gets the
          // default pin.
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
        map.addMarker(marker);

        // The map holds a single marker click listener, so each pass swaps in an equivalent one
        // and the last one set is the one used.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
          @Override
          public boolean onMarkerClick(Marker marker) {
            //fetch the title
            String title = marker.getTitle();
            // The clicked marker is matched back to its plot by message text, so when two plots
            // share a message the first of them is chosen.
            int position = getIndex(title);

            AccidentMapPlot map_plot = acPlots.get(position);
            Intent intent = new Intent(getActivity(), AdvisoryRoadActivity.class);

            //put extras
            intent.putExtra("major_road_name",
                    map_plot.getMainRoad());
            intent.putExtra("minor_road_name",
                    map_plot.getMinorRoad());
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
   * Linear search for the first plot whose message equals the title; returns -1 when the list is
   * empty or nothing matches.
   */
  private int getIndex(String title) {
    int index = -1;
    int tot = acPlots.size();
    if (tot == 0) {
      index = -1;
    } else {
      for (int i = 0; i < tot; i++) {
        AccidentMapPlot map_plot = acPlots.get(i);
        if (title.equals(map_plot.getMessage())) {
          index = i;
          break;
        }
      }
    }

    return index;
  }

  /**
   * For each minor road of major_road_id, reads events_traffic rows for the event location. A row
   * is kept only when both latitude and longitude are present and not the text "null" or "NULL".
   * Plots keep minor-road order, then row order. When none are kept, nothing is drawn and the
   * camera stays at the default.
   */
  private void getTrafficUpdates() {
    minorRoads = dbHelper.getRoadNameArrayByRoadID(major_road_id);

    trafficPlots = new ArrayList<AccidentMapPlot>();

    //Read all event traffic plots from local database
    database = dbHelper.getReadableDatabase();

    for (int i = 0; i < minorRoads.size(); i++) {
      String minor_road = minorRoads.get(i);

      Cursor cur = database
              .rawQuery("SELECT * FROM events_traffic WHERE road=? and event_loc=?",
                      new String[]{minor_road, String.valueOf(major_road_name)});

      while (cur.moveToNext()) {
        AccidentMapPlot trafficplot = new AccidentMapPlot();
        trafficplot.setMainRoad(cur.getString(cur
                .getColumnIndex("event_loc")));
        trafficplot.setMinorRoad(cur.getString(cur
                .getColumnIndex("road")));
        //latitude can be empty
        String latitude = cur.getString(cur
                .getColumnIndex("latitude"));
        // A missing latitude skips the row without reading its longitude or routing.
        if (latitude != null && !latitude.equals("null") && !latitude.equals("NULL")) {
          trafficplot.setLatitude(Double.parseDouble(latitude));
          //longtitude can be empty
          String longtitude = cur.getString(cur
                  .getColumnIndex("longitude"));
          if (longtitude != null && !longtitude.equals("null") && !longtitude.equals("NULL")) {
            trafficplot.setLongitude(Double.parseDouble(longtitude));
            trafficplot.setRoute(cur.getString(cur
                    .getColumnIndex("routing")));

            trafficPlots.add(trafficplot);
          }
        }
      }
      cur.close();
    }

    database.close();
    if (!trafficPlots.isEmpty()) {
      // Uses contains, so a title such as "Traffic Updates Northbound" counts as northbound.
      if (directions.contains("Northbound")) {
        setPolyPlotMarkerNB();
      } else {
        setPolyPlotMarkerSB();
      }
    }


  }

  private void setMarker() {
    Log.d(TAG, "marker");
    // Fixed marker drawn on every setup, separate from the database plots.
    MarkerOptions marker = new MarkerOptions().position(new LatLng(14.794022, 120.95362)).title("Philippine Arena").snippet("Ciudad de Victoria");
    marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
    map.addMarker(marker);
  }

  /**
   * Returns the plot after index, or null for the last one; for a list of 3, index 2 gives null.
   * It expects index to lie within the list.
   */
  private AccidentMapPlot getNextPoint(ArrayList<AccidentMapPlot> acplots, int index) {

    if ((index + 1) == acplots.size()) {
      return null;
    } else {
      return acplots.get(index + 1);
    }

  }

  /**
   * Draws northbound segments between consecutive traffic plots. Each plot's routing text is a
   * JSON array of objects with "status" and "route"; each NB entry adds a segment to the next
   * plot, coloured by its status. Bad JSON on one plot only skips that plot.
   */
  private void setPolyPlotMarkerNB() {

    try {
      double from_latitude, from_longitude;

      // This is the same list object, not a copy, so the reverse below also reorders trafficPlots.
      // That keeps drawpolypoint, which reads the next point from trafficPlots, in step with index
      // i.
      ArrayList<AccidentMapPlot> trafficPlotsReverse = trafficPlots;

      Collections.reverse(trafficPlotsReverse);

      for (int i = 0; i < trafficPlotsReverse.size(); i++) {
        AccidentMapPlot map_plot = trafficPlotsReverse.get(i);
        from_latitude = map_plot.getLatitude();
        from_longitude = map_plot.getLongitude();

        //get the t-routing status
        String routes = map_plot.getRoute();

        try {
          JSONArray t_routing = new JSONArray(routes);

          for (int j = 0; j < t_routing.length(); j++) {

            JSONObject tr = t_routing.getJSONObject(j);

            String status = tr.getString("status");
            int poly_color = getStatusColor(status);

            String route = tr.getString("route");
            if (route.equals("NB")) {
              drawpolypoint(i, from_latitude, from_longitude, poly_color, route);
            }

          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // Centres on the middle plot: size 5 gives index 2, size 4 also gives index 2.
      AccidentMapPlot midPlotTraffic = trafficPlotsReverse.get(trafficPlotsReverse.size() / 2);
      moveCamera(midPlotTraffic.getLatitude(), midPlotTraffic.getLongitude());

    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * Same as the northbound drawing but in the stored order and for "SB" entries only.
   */
  private void setPolyPlotMarkerSB() {
    try {
      double from_latitude, from_longitude;

      for (int i = 0; i < trafficPlots.size(); i++) {
        AccidentMapPlot map_plot = trafficPlots.get(i);
        from_latitude = map_plot.getLatitude();
        from_longitude = map_plot.getLongitude();

        //get the t-routing status
        String routes = map_plot.getRoute();

        try {
          JSONArray t_routing = new JSONArray(routes);

          for (int j = 0; j < t_routing.length(); j++) {

            JSONObject tr = t_routing.getJSONObject(j);

            String status = tr.getString("status");
            int poly_color = getStatusColor(status);

            String route = tr.getString("route");
            if (route.equals("SB")) {

              drawpolypoint(i, from_latitude, from_longitude, poly_color, route);
            }

          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // An empty list makes get throw here; the outer catch only logs it.
      AccidentMapPlot midPlotTraffic = trafficPlots.get(trafficPlots.size() / 2);
      moveCamera(midPlotTraffic.getLatitude(), midPlotTraffic.getLongitude());

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Draws one polyline over route points start to end, with end included; for example 2 to 4 adds
   * three points.
   */
  private void plotPoints(int start, int end, int color) {

    PolylineOptions rectLine = new PolylineOptions().width(10).color(color);

    for (int i = start; i <= end; i++) {
      rectLine.add(arrRoadCoords.get(i));
    }
    map.addPolyline(rectLine);
  }

  /**
   * Picks the route point nearest to the given position. A later point replaces the current best
   * only when it is strictly closer in both latitude and longitude. For example, with best offsets
   * (0.02, 0.01) and a point at (0.01, 0.03), the point is not taken. The result is 0 when nothing
   * beats the first point.
   */
  private int getNearestCoordinate(double latitude, double longitude) {
    int pointIndex = 0;

    //set the reference starting point
    LatLng nearestCoor = arrRoadCoords.get(pointIndex);

    double distanceCoorLat = Math.abs(nearestCoor.latitude - latitude);
    double distanceCoorLong = Math.abs(nearestCoor.longitude - longitude);

    for (int i = 1; i < arrRoadCoords.size(); i++) {
      LatLng point = arrRoadCoords.get(i);
      double distancePtLat = Math.abs(point.latitude - latitude);
      double distancePtLong = Math.abs(point.longitude - longitude);

      if (distanceCoorLat > distancePtLat && distanceCoorLong > distancePtLong) {
        distanceCoorLat = distancePtLat;
        distanceCoorLong = distancePtLong;

        pointIndex = i;
      }
    }

    return pointIndex;
  }


  /**
   * Joins plot i to the next plot in trafficPlots with one geodesic segment; the last plot has no
   * next one, so it draws nothing. The route argument is not used in the drawing.
   */
  private void drawpolypoint(int i, double from_latitude, double from_longitude, int poly_color, String route) {
    double to_latitude, to_longitude;
    //get the next point
    AccidentMapPlot next_map_plot = getNextPoint(trafficPlots, i);
    if (next_map_plot != null) {
      to_latitude = next_map_plot.getLatitude();
      to_longitude = next_map_plot.getLongitude();

      map.addPolyline(new PolylineOptions()
              .add(new LatLng(from_latitude, from_longitude),
                      new LatLng(to_latitude, to_longitude))
              .width(10)
              .color(poly_color)
              .geodesic(true));
    }

  }

  /**
   * Maps the status codes L, M, H, LM and MH to colour resources; any other code gets the light
   * colour.
   */
  private int getStatusColor(String status) {
    int color = getResources().getColor(R.color.r_status_light);
    if (status.equals("L")) {
      color = getResources().getColor(R.color.r_status_light);
    } else if (status.equals("M")) {
      color = getResources().getColor(R.color.r_status_medium);
    } else if (status.equals("H")) {
      color = getResources().getColor(R.color.r_status_heavy);
    } else if (status.equals("LM")) {
      color = getResources().getColor(R.color.r_status_light_medium);
    } else if (status.equals("MH")) {
      color = getResources().getColor(R.color.r_status_medium_heavy);
    }

    return color;
  }

  /**
   * Packs the two points and travel mode as strings under fixed keys and runs
   * EventsGetDirectionsAsyncTask with this fragment.
   */
  public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat,
                             double toPositionDoubleLong, String mode) {
    Map<String, String> map = new HashMap<String, String>();
    map.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
    map.put("user_current_long", String.valueOf(fromPositionDoubleLong));
    map.put("destination_lat", String.valueOf(toPositionDoubleLat));
    map.put("destination_long", String.valueOf(toPositionDoubleLong));
    map.put("directions_mode", mode);

    EventsGetDirectionsAsyncTask asyncTask = new EventsGetDirectionsAsyncTask(this);
    asyncTask.execute(map);
  }

  /**
   * Asks for a driving route from the first to the last traffic plot, so trafficPlots must hold at
   * least one plot.
   */
  private void getRoadCoordinates() {
    double from_lat, from_long, to_lat, to_long;

    from_lat = trafficPlots.get(0).getLatitude();
    from_long = trafficPlots.get(0).getLongitude();

    to_lat = trafficPlots.get(trafficPlots.size() - 1).getLatitude();
    to_long = trafficPlots.get(trafficPlots.size() - 1).getLongitude();

    findDirections(from_lat, from_long, to_lat, to_long, "driving");

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Log.d(TAG, "onDestroyView");
    try {
      // Finds the map fragment by its container ID and removes it in a new transaction on the
      // activity's manager; any failure, such as no fragment being found, is only logged.
      Fragment fragment = getFragmentManager()
              .findFragmentById(R.id.location_map);
      FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
      ft.remove(fragment);
      ft.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called with the route coordinates returned by the directions task.
   */
  public void handleGetDirectionsResult(ArrayList<LatLng> result) {
    // Stored for plotPoints and getNearestCoordinate, which read the route later.
    arrRoadCoords = result;

    // The full route is drawn first in red, so the coloured segments added next lie on top of it.
    PolylineOptions rectLine = new PolylineOptions().width(10).color(Color.RED);

    for (int i = 0; i < arrRoadCoords.size(); i++) {
      rectLine.add(arrRoadCoords.get(i));
      Log.i("Test", "Longitude" + arrRoadCoords.get(i).latitude);
    }
    map.addPolyline(rectLine);

    //set the polypoint in each
    if (directions.equals("Northbound")) {
      setPolyPlotMarkerNB();
    } else {
      setPolyPlotMarkerSB();
    }
    // Moves to the middle plot once more, after the drawing method has already done so inside its
    // own try block.
    AccidentMapPlot midPlotTraffic = trafficPlots.get(trafficPlots.size() / 2);
    moveCamera(midPlotTraffic.getLatitude(), midPlotTraffic.getLongitude());

  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    // From here the map field is non-null, which the popup handler checks before it redraws.
    map = googleMap;

    MapsInitializer.initialize(getActivity());
    LatLng defaultCoors = new LatLng(latitude, longitude);
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultCoors, 14.0f));

    dbHelper = new DatabaseHelper(getActivity());

    //get the event location
    major_road_name = dbHelper.getEventLocation(event_name);

    //get traffic updates
    getTrafficUpdates();
    setMarker();
  }

}
