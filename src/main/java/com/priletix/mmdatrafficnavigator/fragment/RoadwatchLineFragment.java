/*
 * Shows a single list of roads taken from the local database, with event roads first and major
 * roads after, and opens a traffic-line screen for the tapped road. onCreateView only inflates the
 * layout and finds the ListView. onActivityCreated opens the database and sets the click handler,
 * then setList builds majorRoads and hands it to the adapter. A list row's position indexes
 * majorRoads directly, so itemClick relies on the list order that setList builds.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.RoadwatchTrafficLineActivity;
import com.priletix.mmdatrafficnavigator.adapter.RoadwatchListAdapter;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.interfaces.Events;
import com.priletix.mmdatrafficnavigator.interfaces.MajorRoad;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;

public class RoadwatchLineFragment extends Fragment implements Constants{
	private static final String TAG = "RoadwatchLineFragment";
	ListView listview;
	
	ProgressDialog dialog;
	DatabaseHelper dbHelper ;
	
	/**
	 * Combined rows for the list, event roads followed by plain major roads; each one carries an
	 * isEvent flag.
	 */
	ArrayList<MajorRoad> majorRoads;
	
	SQLiteDatabase database;
	
	RoadwatchListAdapter adapter;
	
	TextView headerText;

	ArrayList<Events> events;

	AppUtils utils;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters from the XML are not applied
		// against a container.
		View layout = inflater.inflate(R.layout.fragment_roadwatch, null);
		
		listview = (ListView)layout.findViewById(R.id.roadwatchListview);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbHelper = new DatabaseHelper(getActivity());
		// Opened here before setList runs, since setList reads through dbHelper.
		database = dbHelper.getReadableDatabase();
		dialog = new ProgressDialog(getActivity());
		events = new ArrayList<Events>();
		
		//set listview click
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				itemClick(pos);
			}
		});
		
		utils = new AppUtils(getActivity());
		
		setList();
	}
	
	private void setList(){
		ArrayList<MajorRoad> mrs = dbHelper.getAllMajorRoads();
		majorRoads = new ArrayList<MajorRoad>();
		// Replaces the empty list created in onActivityCreated with every event row from the
		// database.
		events = dbHelper.getAllEvents();
		MajorRoad mr = null;
		
		ArrayList<String> eventNames = new ArrayList<String>();
		int i, size, size_events;
		for(i=0,size_events = events.size();i<size_events;i++){
			Events e = events.get(i);
			
			// Keeps only the first event for each road name; events on roads A, A, B yield two
			// rows, A with the first event's id and B.
			if(eventNames.contains(e.getRoadName())){
				Log.d(TAG, "nah");
			}else{
				mr = new MajorRoad();
				// The row takes the event's id, so the id sent onward for event rows is an event
				// id, not a major road id.
				mr.setId(e.getId());
				mr.setRoadName(e.getRoadName());
				mr.setIsEvent(true);
				majorRoads.add(mr);
				
				eventNames.add(e.getRoadName());
			}
		}
		
		for(i=0,size = mrs.size();i<size;i++){
			mr = mrs.get(i);
			// Major roads are appended after every event row and marked as non-events, which lets
			// the opened screen tell the two kinds apart by is_event.
			mr.setIsEvent(false);
			majorRoads.add(mr);
		}
		
		dialog.dismiss();
		
		setListToAdapter();
	}
	
	private void setListToAdapter(){
		// A new adapter is built over majorRoads each time, so the rows always reflect the latest
		// setList result.
		adapter = new RoadwatchListAdapter(getActivity(), majorRoads);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private void itemClick(int pos) {
		
		MajorRoad mr = majorRoads.get(pos);
		
		// Passes the road's name, id and event flag as extras, and the opened activity reads them
		// back by these keys.
		Intent intent = new Intent(getActivity(),RoadwatchTrafficLineActivity.class);
		intent.putExtra("major_road_name", mr.getRoadName());
		intent.putExtra("major_road_id", mr.getId());
		intent.putExtra("is_event", mr.getIsEvent());
		startActivity(intent);
	}
}
