/*
 * Shows traffic and active advisories for each minor road of one major road, chosen through the
 * host activity's intent extras. On start the list is built only from the local database. A swipe
 * down, or a tap on the empty view, first fetches fresh traffic for the major road over the
 * network and stores it, then rebuilds the list. getTrafficAdvisories fills the shared name and
 * route lists from the advisory table and then calls getTrafficUpdates, which joins them with each
 * road's stored routing into one list item per minor road. updateTrafficUpdates clears those
 * shared lists before each fetch so advisories are not collected twice.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.priletix.mmdatrafficnavigator.AdvisoryRoadActivity;
import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.adapter.RoadwatchTrafficListAdapter;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.interfaces.AdvisoryTrafficList;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadwatchTrafficLineFragment extends Fragment implements Constants,
		AbsListView.OnScrollListener {
	
	private static final String TAG = "RoadwatchTrafficLineFragment";

	ImageView back;
	AppUtils utils;
	TextView headerText, updatedText, emptyText;
	ListView listview;
	String major_road_name, major_road_id;
	boolean isEvent;
	ProgressDialog dialog;
	/**
	 * name and route are parallel lists: index j holds the minor road and route of the j-th active
	 * advisory row read by getTrafficAdvisories, and getTrafficUpdates reads them by that shared
	 * index.
	 */
	ArrayList<String> minorRoads, name = new ArrayList<String>(), route = new ArrayList<String>();
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	RequestQueue queue;
	String USE_BASE_URL;
	SwipeRefreshLayout swipeRefreshLayout;

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_roadwatch_traffic_line, null);
		
        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_container);
        
        listview = (ListView) layout.findViewById(R.id.roadwatchTrafficListview);
        updatedText = (TextView) layout.findViewById(R.id.updatedAsOf);
        emptyText = (TextView) layout.findViewById(R.id.empty_list_item);
        return layout;
	}

	@SuppressLint("InlinedApi") @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Extras come from the activity's intent, not from fragment arguments; without extras the
		// road name and id stay null.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			major_road_name = bundle.getString("major_road_name");
			major_road_id = bundle.getString("major_road_id");
			isEvent = bundle.getBoolean("is_event");
		}

		queue = Volley.newRequestQueue(getActivity());
		dbHelper = new DatabaseHelper(getActivity());
		utils = new AppUtils(getActivity());
		// The order of minorRoads fixes the order of list rows, so a clicked position indexes
		// straight into it.
		minorRoads = dbHelper.getMinorRoadNameArrayByRoadID(major_road_id);
		// The empty view doubles as a retry button, wired below with the same behaviour as
		// pull-to-refresh.
		listview.setEmptyView(emptyText);
		listview.setOnScrollListener(this);

		// list item click listener
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				itemClick(pos);
			}
		});
		
		emptyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(utils.isInternetOn()){
					updateTrafficUpdates();
				}
				else{
					Toast.makeText(getActivity(), "No internet found...", Toast.LENGTH_SHORT).show();
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});

		dialog = new ProgressDialog(getActivity());
        
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
  			
  			@Override
  			public void onRefresh() {
  				if(utils.isInternetOn()){
  					updateTrafficUpdates();
  				}
  				else{
  					Toast.makeText(getActivity(), "No internet found...", Toast.LENGTH_SHORT).show();
  					swipeRefreshLayout.setRefreshing(false);
  				}
  			}
  		});
        
        // Configure the refreshing colors
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);

		// The first display uses only stored data; no request is sent until the user refreshes.
		getTrafficAdvisories();
	}
	
	
	private void updateTrafficUpdates() {
		Log.d(TAG, "updateTrafficUpdates");
		name.clear();
		route.clear();
		
		// A base URL stored in the database takes precedence, and the built-in default is used
		// only when that one is null or empty.
		USE_BASE_URL = dbHelper.getBaseURL();
		if(TextUtils.isEmpty(USE_BASE_URL)) USE_BASE_URL = "http://rnd.traffic-api.example/tc_api/";
		
		// For example, a major_road_id of "5" requests base + "majorRoads/5/traffic".
		final String url = USE_BASE_URL + "majorRoads/" + major_road_id + "/traffic";
		
    	JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
    		    new Response.Listener<JSONObject>() {
	    		    @Override
	    		    public void onResponse(JSONObject response) {
	    		    	
	    		    	parseTrafficUpdates(response.toString());
	    		    	
	    		    }
	    		}, new Response.ErrorListener() {
	    		    @Override
	    		    public void onErrorResponse(VolleyError error) {
	    	    		Log.d("Error.Response", "error: " + error);
	    	    		Toast.makeText(getActivity(), "Error connecting to the server", Toast.LENGTH_SHORT).show();
	    	    		// On failure the list is redrawn from stored data, which also stops the
	    	    		// refresh indicator in getTrafficUpdates.
	    	    		getTrafficAdvisories();
	    		    }
	    		}
    		);
    	queue.add(getRequest);
		
    }
    /**
     * Expects a JSON object whose last_update and traffic fields are read as strings; traffic is
     * handed to the database as raw JSON text, after the stored traffic for this major road is
     * deleted.
     */
    private void parseTrafficUpdates(String response){
    	Log.d(TAG, "parseTrafficUpdates");
    	String last_update, traffic;
    	
    	try {
			JSONObject  jsonObject = new JSONObject(response);
			
			last_update = jsonObject.getString("last_update");
			traffic = jsonObject.getString("traffic");
			
			dbHelper.deleteTrafficUpdates(major_road_name);
			dbHelper.insertTrafficJSON(traffic, last_update);
			
			// The sync time is saved only when the response carries one, so an empty value leaves
			// the previous time in place.
			if(!TextUtils.isEmpty(last_update)) utils.setPrefsTrafficSyncedMajorRoad(getActivity(), major_road_name, last_update);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException ne){
			ne.printStackTrace();
		}
    	
    	// Runs whether parsing succeeded or failed, so the list is always rebuilt and the spinner
    	// cleared.
    	getTrafficAdvisories();
    }
    
	private void updateText() {
		Log.d(TAG, "updateText");
		String result;
		String lastUpdate = "";
		
		// The key is per major road, so each road shows its own last sync; when no value is
		// stored, null is passed to formatDate.
		SharedPreferences prefs = getActivity().getSharedPreferences("mmda_navigator_prefs", Context.MODE_PRIVATE);
		if(prefs != null)
			lastUpdate = prefs.getString("traffic_last_update_" + major_road_name, null);
		
		result = utils.formatDate(lastUpdate);
		updatedText.setText("Updated as of: " + result + "\n Pull to Refresh");
	}

	private void getTrafficAdvisories() {
		Log.d(TAG, "getTrafficAdvisories");
		updateText();
		// Doubling apostrophes keeps a name such as "St. Mary's" inside the quoted SQL literal.
		String major_road = major_road_name != null ? major_road_name.replace("'", "''") : null;
		database = dbHelper.getReadableDatabase();
		for (int i = 0; i < minorRoads.size(); i++) {
			String minor_road = minorRoads.get(i);
			if (minor_road.contains("'"))
				minor_road = minor_road.replace("'", "''");
			// Only rows with status 'a' are collected, and each match appends to both name and
			// route, so a road with two advisories appears twice in name.
			String query = "SELECT minor_road_name, message, route from advisory WHERE minor_road_name='"
					+ minor_road
					+ "' AND major_road_name='"
					+ major_road
					+ "' AND status='a'";
			Cursor cursor = database.rawQuery(query, null);

			while (cursor.moveToNext()) {
				name.add(cursor.getString(cursor
						.getColumnIndex("minor_road_name")));
				route.add(cursor.getString(cursor.getColumnIndex("route")));
			}
			cursor.close();
		}
		database.close();
		getTrafficUpdates();
	}
	
	
	private void getTrafficUpdates() {
		Log.d(TAG, "getTrafficUpdates");
		ArrayList<String> routing = new ArrayList<String>();
		String major_road = major_road_name != null ? major_road_name.replace("'", "''") : null;
		database = dbHelper.getReadableDatabase();
		for (int i = 0; i < minorRoads.size(); i++) {
			String minor_road = minorRoads.get(i);
			if (minor_road.contains("'"))
				minor_road = minor_road.replace("'", "''");

			String query = "SELECT routing FROM traffic WHERE minor_road_name='"
					+ minor_road
					+ "' "
					+ "and major_road_name='"
					+ major_road + "'";

			// When a road has several traffic rows, only the last row returned is used.
			Cursor cursor = database.rawQuery(query, null);

			// one entry per minor road, "[]" without a traffic row, so that routing.get(i) is that road's
			routing.add(cursor.moveToLast() ? cursor.getString(cursor.getColumnIndex("routing")) : "[]");
			cursor.close();
		}
		database.close();

		ArrayList<AdvisoryTrafficList> listing = new ArrayList<AdvisoryTrafficList>();

		// With no active advisories anywhere, every row gets a single empty route and only its
		// traffic statuses.
		if (name.size() == 0) {
			for (int i = 0; i < minorRoads.size(); i++) {
				AdvisoryTrafficList adlist = new AdvisoryTrafficList();
				String adName = minorRoads.get(i);

				ArrayList<String> routes = new ArrayList<String>();
				adlist.setName(adName);
				routes.add("");

				adlist.setAdvisoryRoutes(routes);

				if (routing.size() != 0) {
					String trouting = routing.get(i);
					try {
						JSONArray t_routing = new JSONArray(trouting);
						// Each routing element sets one direction: "NB" sets the northbound status
						// and any other route value the southbound one, and a later element
						// overwrites an earlier one for the same direction; "[]" leaves both
						// unset.
						for (int j = 0; j < t_routing.length(); j++) {
							JSONObject tr = t_routing.getJSONObject(j);
							String status = tr.getString("status");
							String route = tr.getString("route");
							if (route.equals("NB"))
								adlist.setStatusNB(status);
							else
								adlist.setStatusSB(status);
						}
					} catch (JSONException e) {
						// Malformed routing stops reading that road's statuses, but the item is
						// still added to the list.
						e.printStackTrace();
					}
				} else {
					adlist.setStatusNB("");
					adlist.setStatusSB("");
				}

				listing.add(adlist);

			}

		} else {
			// Example: minorRoads [A,B,C], name [B,B], route [NB,SB] gives flags [0,1,0] and
			// newArr ["1"]; A gets [""], B gets [NB,SB], and C gets [""] because k has reached
			// toCount.
			ArrayList<Integer> matchFlags = new ArrayList<Integer>();

			for (String roadName : minorRoads) {
				matchFlags.add(name.contains(roadName) ? 1 : 0);
			}

			// indexes of the minor roads that have active advisories
			ArrayList<String> newArr = new ArrayList<String>();
			for (int i = 0; i < matchFlags.size(); i++) {
				if (matchFlags.get(i).toString().equals("1")) {
					newArr.add(i + "");
				}
			}

			// k points at the next matched index in newArr; since newArr and i both ascend, each
			// match is reached exactly when i equals it.
			int k = 0;
			int toCount = newArr.size();

			for (int i = 0; i < minorRoads.size(); i++) {
				AdvisoryTrafficList adlist = new AdvisoryTrafficList();
				String adName = minorRoads.get(i);

				ArrayList<String> routes = new ArrayList<String>();

				if (k == toCount) {
					adlist.setName(adName);
					routes.add("");
					adlist.setAdvisoryRoutes(routes);

				} else {
					int next = Integer.parseInt(newArr.get(k));

					if (i == next) {
						adlist.setName(adName);
						// Collects every advisory route recorded for this road, in the order the
						// rows were read.
						for (int j = 0; j < name.size(); j++) {
							String advisoryRoad = name.get(j);
							if (advisoryRoad.equals(adName)) {
								String advisoryRoute = route.get(j);
								routes.add(advisoryRoute);
							}
						}
						k++;
						adlist.setAdvisoryRoutes(routes);
					} else {
						adlist.setName(adName);
						routes.add("");
						adlist.setAdvisoryRoutes(routes);
					}

				}

				// routing holds one entry per minor road, so index i is this road's routing.
				String trouting = routing.get(i);
				try {
					JSONArray t_routing = new JSONArray(trouting);
					for (int j = 0; j < t_routing.length(); j++) {
						JSONObject tr = t_routing.getJSONObject(j);
						String status = tr.getString("status");
						String route = tr.getString("route");

						if (route.equals("NB"))
							adlist.setStatusNB(status);
						else
							adlist.setStatusSB(status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				listing.add(adlist);

			}
		}

		// A new adapter replaces the old list on every rebuild; clearing the refresh state ends
		// the spinner started by a swipe or a retry tap.
		adapter = new RoadwatchTrafficListAdapter(getActivity(), listing);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		swipeRefreshLayout.setRefreshing(false);

	}

	RoadwatchTrafficListAdapter adapter;

	/**
	 * pos matches the minorRoads index because the list has exactly one item per minor road in the
	 * same order.
	 */
	private void itemClick(int pos) {
		Intent intent = new Intent(getActivity(), AdvisoryRoadActivity.class);
		intent.putExtra("minor_road_name", minorRoads.get(pos));
		intent.putExtra("major_road_name", major_road_name);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is enabled only while the first row is visible, so scrolling back up
		// inside the list is not taken as a refresh gesture.
		if (firstVisibleItem == 0)
	    {
			swipeRefreshLayout.setEnabled(true);
	    }
	    else 
	    {
	    	swipeRefreshLayout.setEnabled(false);
	    }
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
