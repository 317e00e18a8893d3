/*
 * Shows the traffic status of each minor road tied to one event, first from the local database and
 * then refreshed from a web service. onActivityCreated reads the road id and event name from the
 * hosting activity's intent, loads the minor roads, wires the list and refresh controls, and then
 * renders once from stored data. A swipe-down or a tap on the empty text sends a Volley GET. Its
 * response is written to the database, its timestamp to preferences, and getTrafficUpdates redraws
 * the list from the database. Scroll events gate the swipe gesture so it only works near the top
 * of the list.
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

public class RoadwatchTrafficLineEventFragment extends Fragment implements Constants, AbsListView.OnScrollListener {
	private static final String TAG = "RoadwatchTrafficLineEventFragment";
	ListView listview;
	/**
	 * Minor road names in display order; it is assigned only in onActivityCreated, and both
	 * getTrafficUpdates and itemClick index into it by position.
	 */
	ArrayList<String> minorRoads;
	
	RoadwatchTrafficListAdapter adapter;
	TextView emptyText, updatedText, headerText;
	RequestQueue queue;
	ProgressDialog dialog ;
	DatabaseHelper dbHelper;
	String event_name;
	SQLiteDatabase database;
	/**
	 * major_road_name is not the intent extra of that name but the event location looked up from
	 * event_name; it keys the SQL filter, the stored timestamp and the extra sent on a click.
	 */
	String major_road_id, major_road_name;
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> info = new ArrayList<String>();
	SwipeRefreshLayout swipeRefreshLayout;
	AppUtils utils;
	boolean isEvent;
	ImageView back;
	
	String USE_BASE_URL;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_roadwatch_traffic_line, null);
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);		
		listview = (ListView) v.findViewById(R.id.roadwatchTrafficListview);
		listview.setEmptyView(v.findViewById(R.id.empty_list_item));
		updatedText = (TextView) v.findViewById(R.id.updatedAsOf);	
		emptyText = (TextView)v.findViewById(R.id.empty_list_item); 
		
		return v;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// Without extras the id, name and flag keep their defaults and are passed on as such to
		// the database lookups below.
		Bundle bundle = this.getActivity().getIntent().getExtras();
		if(bundle != null){
			event_name=bundle.getString("major_road_name");
			major_road_id = bundle.getString("major_road_id");
			isEvent = bundle.getBoolean("is_event");
		}
		Log.d(TAG, "id: " + major_road_id);
		queue = Volley.newRequestQueue(getActivity());
		dbHelper = new DatabaseHelper(getActivity());
		utils = new AppUtils(getActivity());
		major_road_name = dbHelper.getEventLocation(event_name);		
		minorRoads = dbHelper.getRoadNameArrayByRoadID(major_road_id);	
		listview.setEmptyView(emptyText);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				itemClick(pos);
			}
		});
		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no connection no request is sent, so any running spinner is stopped here or
				// it would keep spinning.
				if(utils.isInternetOn()){
					updateTrafficUpdates();
				}else{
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
				}else{
					Toast.makeText(getActivity(), "No internet found...", Toast.LENGTH_SHORT).show();
					swipeRefreshLayout.setRefreshing(false);
				}					
			}
		});	
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
		// Draws the last stored state at once, before any network call, so the list is filled even
		// offline.
		getTrafficUpdates();
	}
		
	private void updateTrafficUpdates(){
		Log.d(TAG, "updateTraffic");	
			// The base URL comes from the database, and the built-in default is used only when
			// that value is null or empty.
			USE_BASE_URL=dbHelper.getBaseURL();
			if(TextUtils.isEmpty(USE_BASE_URL)){
				USE_BASE_URL = "http://traffic.example/tc_api/";
			}
	    	// For a road id of "12" this yields the base URL followed by "events/12/traffic".
	    	String url = USE_BASE_URL + "events" + "/"+major_road_id+"/traffic";
			JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null ,new Response.Listener<JSONObject>(){
				@Override
					public void onResponse(JSONObject response) {
						parseTrafficUpdates(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request leaves the list and stored data as they were and only
						// stops the spinner.
						Log.d("Error.Response", "error: "+error);
						Toast.makeText(getActivity(), "Error connecting to the server", Toast.LENGTH_SHORT).show();
						swipeRefreshLayout.setRefreshing(false);
				        }
					}
			);
			queue.add(getRequest);
	}
    
    private void parseTrafficUpdates(String response){
    	Log.d(TAG, "parseTrafficUpdates");
		String lastUpdate, traffic;
		try {
			JSONObject jsonObject = new JSONObject(response);
			lastUpdate = jsonObject.getString("last_update");
			traffic = jsonObject.getString("traffic");
			// The traffic value is stored as a raw JSON string together with its timestamp;
			// getTrafficUpdates parses it later per road.
			dbHelper.insertEventTrafficJSON(traffic, lastUpdate);
			Log.d(TAG, "lastupdate: "+lastUpdate+" major road: "+major_road_name);
			// An empty last_update keeps the previously saved timestamp rather than blanking the
			// header.
			if(!TextUtils.isEmpty(lastUpdate))
				utils.setPrefsTrafficSyncedMajorRoad(getActivity(), major_road_name, lastUpdate);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException ne) {
			ne.printStackTrace();
		}
		// This runs even after a parse failure, so the list is redrawn from whatever the database
		// holds and the spinner stops.
		getTrafficUpdates();		
    }
	
	private void updateText(){
		Log.d(TAG, "updateText");
		String lastUpdate = "";
		SharedPreferences prefs = getActivity().getSharedPreferences("mmda_navigator_prefs", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Null when no timestamp has been saved yet; it is passed to formatDate unchanged.
			lastUpdate = prefs.getString("traffic_last_update_"+major_road_name, null);
		}
		Log.d(TAG, "lastupdate: "+lastUpdate+" major road: "+major_road_name);
		String result = utils.formatDate(lastUpdate);
		updatedText.setText("Updated as of: "+result+"\n Pull to Refresh");
		
	}	
	
	private void getTrafficUpdates(){
		Log.d(TAG, "getTrafficUpdates");
		updateText();	
		String trouting;
		ArrayList<String> routing = new ArrayList<String>();
		database = dbHelper.getReadableDatabase();
		// quotes are doubled so names like "St. Mary's" stay inside the SQL literal
		String major_road = major_road_name == null ? null : major_road_name.replace("'", "''");
		for(int i = 0; i < minorRoads.size(); i++){
			String minor_road= minorRoads.get(i);
			// A minor road such as "King's Road" becomes "King''s Road" so the query stays one
			// valid literal.
			if(minor_road.contains("'")){
				minor_road = minor_road.replace("'", "''");
			}
			String query =  "SELECT routing FROM events_traffic WHERE road='"+minor_road+"' "+ 
					"AND "+"event_loc"+"='"+major_road+"'";
			Cursor cursor = database.rawQuery(query, null);
			// one entry per road, the latest, "[]" without a traffic row, so that routing.get(f) is that road's
			routing.add(cursor.moveToLast() ? cursor.getString(cursor.getColumnIndex("routing")) : "[]");
			cursor.close();
		}
		// A readable handle is opened on each render and closed here once every minor road has
		// been queried.
		database.close();
		
		ArrayList<AdvisoryTrafficList> listing = new ArrayList<AdvisoryTrafficList>();
		for(int f = 0; f < minorRoads.size(); f++){
			AdvisoryTrafficList adlist = new AdvisoryTrafficList();
			String adName= minorRoads.get(f);
			ArrayList<String> routes = new ArrayList<String>();
			adlist.setName(adName);
			// Each row carries one empty advisory route.
			routes.add("");
			adlist.setAdvisoryRoutes(routes);
			if(routing.size()!=0){
				trouting = routing.get(f);
				try {
					// The stored routing is an array of objects with route and status. "NB" sets
					// the northbound status and any other route value sets the southbound one, so
					// a later entry for a direction overwrites an earlier one. For example,
					// [{"route":"NB","status":"X"},{"route":"SB","status":"Y"}] gives NB X and SB
					// Y. The "[]" placeholder leaves both unset, and a malformed string is logged
					// while the road is still listed.
					JSONArray t_routing = new JSONArray(trouting);
					for(int j = 0; j < t_routing.length(); j++){
						JSONObject tr = t_routing.getJSONObject(j);
						String status = tr.getString("status");	
						String route =tr.getString("route");
						if(route.equals("NB")){
							adlist.setStatusNB(status);
						}else{
							adlist.setStatusSB(status);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				adlist.setStatusNB("");
				adlist.setStatusSB("");
			}
			listing.add(adlist);				
		}
		// A fresh adapter is built on every render, so the rows always mirror the current
		// minorRoads order; the spinner is stopped only after the list is set.
		adapter = new RoadwatchTrafficListAdapter(getActivity(), listing);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();	
		swipeRefreshLayout.setRefreshing(false);
	}
	
	private void itemClick(int pos){
		Intent intent = new Intent(getActivity(),AdvisoryRoadActivity.class);
		// pos is used directly as an index into minorRoads, which holds because getTrafficUpdates
		// builds exactly one row per minor road in the same order.
		intent.putExtra("minor_road_name", minorRoads.get(pos));
		intent.putExtra("major_road_name", major_road_name);
	    startActivity(intent);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is enabled only while the first row is on screen, so an upward drag in
		// the middle of the list scrolls instead of refreshing.
		if(firstVisibleItem == 0)
			swipeRefreshLayout.setEnabled(true);
		else
			swipeRefreshLayout.setEnabled(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
