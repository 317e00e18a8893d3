/*
 * Shows the traffic advisories stored locally for one road segment and direction, grouped under an
 * "Active" header and a "Cleared" header. onCreate reads the road names, bound, origin screen and
 * zoom level from the intent extras. It then looks up a "filter_by" preference and picks one of
 * two load chains; a filter, when present, is spliced into the SQL as a condition on log_date. In
 * each chain the active loader starts a fresh items list and calls its cleared loader, which
 * appends to that same list and binds the adapter, so the active step must always run first.
 * Tapping the bound label reopens this screen for the opposite direction.
 */
package com.priletix.mmdatrafficnavigator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.adapter.AdvisoriesListAdapter;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.interfaces.Advisory;
import com.priletix.mmdatrafficnavigator.interfaces.Item;
import com.priletix.mmdatrafficnavigator.interfaces.NewEntryItem;
import com.priletix.mmdatrafficnavigator.interfaces.SectionItem;

import java.util.ArrayList;

public class FilteredAdvisoryActivity extends ActionBarActivity implements Constants{

	ListView listview;
	TextView roadText;
	ArrayList<Advisory> advisory;
	AdvisoriesListAdapter adapter;
	ArrayList<Item> items;
	DatabaseHelper dbHelper;
	SharedPreferences prefs;
	SQLiteDatabase database;
	String road;
	String bound;
	String major_road_name;
	String minor_road_name;
	String major_road_id;
	String from;
	float zoomingLevel;
	ArrayList<String> statuses;
	TextView boundText;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisories);
		
		// Custom action bar
		getSupportActionBar().setIcon(android.R.color.transparent);
    	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2d8bbd")));
		getSupportActionBar().setTitle("Advisory");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// set views
		roadText = (TextView) findViewById(R.id.advisoryHeaderText);
		boundText = (TextView) findViewById(R.id.advisoryBoundHeaderText);
		// Opens a new instance of this screen for the other direction: "NB" becomes "SB" and any
		// other value becomes "NB". All other extras are copied unchanged, so the new screen shows
		// the same road and can go back to the same origin and zoom level. The comparison needs
		// bound to have been set from the extras.
		boundText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), FilteredAdvisoryActivity.class);
				intent.putExtra("road", road);
				intent.putExtra("major_road_name", major_road_name);
				intent.putExtra("minor_road_name", minor_road_name);
				intent.putExtra("major_road_id", major_road_id);
				intent.putExtra("from", from);
				if(bound.equals("NB")){
					intent.putExtra("bound", "SB");
				}else{
					intent.putExtra("bound", "NB");
				}		
				intent.putExtra("zoom_level", zoomingLevel);	
				startActivity(intent);
			}
		});
		
		//receive values from previous activity
		Bundle bundle = getIntent().getExtras();
		// Without extras the string fields stay null and zoomingLevel stays 0.
		if(bundle != null){	
			road = bundle.getString("road");
			bound = bundle.getString("bound");
			major_road_name = bundle.getString("major_road_name");
			minor_road_name = bundle.getString("minor_road_name");
			major_road_id = bundle.getString("major_road_id");	
			from = bundle.getString("from");
			zoomingLevel = bundle.getFloat("zoom_level");
		}
		
		roadText.setText(major_road_name + "\n" + minor_road_name);
		boundText.setText(bound);
		
		listview = (ListView) findViewById(R.id.advisoryListview);
		// The empty view appears when both sections were dropped and the adapter has no rows.
		listview.setEmptyView(findViewById(R.id.empty_list_item));
		
		dbHelper = new DatabaseHelper(getApplicationContext());
        
        String filter_by = "";
        prefs = getApplicationContext().getSharedPreferences("mmda_navigator_prefs", MODE_PRIVATE);
        if(prefs != null){
        	// A missing key returns null, which selects the unfiltered chain below.
        	filter_by = prefs.getString("filter_by", null);
        }
        
        if (filter_by == null) {
			loadNotFilteredActiveAdvisories();
		}else{
			loadFilteredActiveAdvisories(filter_by);
		}
	
	}
	
	/**
	 * Queries rows with status 'a' whose major and minor road names match and whose route equals
	 * the bound, newest log_date first. It adds an "Active" header and then one NewEntryItem per
	 * row. Resetting items here keeps rows from any earlier load off the list.
	 */
	private void loadNotFilteredActiveAdvisories(){
		String site, type, date, status;
		
		items = new ArrayList<Item>();
		advisory = new ArrayList<Advisory>();
		
		statuses = new ArrayList<String>();
		
		database = dbHelper.getReadableDatabase();
		Cursor cursorQuery = database.rawQuery("SELECT * FROM advisory WHERE major_road_name=? AND minor_road_name=? AND route=? AND status='a' ORDER BY log_date DESC",
				new String[]{String.valueOf(major_road_name), minor_road_name, String.valueOf(bound)});
		
		items.add(new SectionItem("Active"));
		
		while (cursorQuery.moveToNext()) {	
			
			site = cursorQuery.getString(cursorQuery.getColumnIndex("message"));
			type = cursorQuery.getString(cursorQuery.getColumnIndex("advisory_type"));
			date = cursorQuery.getString(cursorQuery.getColumnIndex("log_date"));
			status = cursorQuery.getString(cursorQuery.getColumnIndex("status"));
			
			// statuses is only used to count the rows of this section.
			statuses.add(cursorQuery.getString(cursorQuery.getColumnIndex("status")));
			
			items.add(new NewEntryItem(site, type, status, date));
			
		}
		cursorQuery.close();
		database.close();
		
		// With no rows, the last item is the header just added, so removing it drops the empty
		// section. For example, ["Active"] becomes [].
		if (statuses.size()==0) {
			items.remove(items.size()-1);
		}
		
		// Must run after items is built, because the cleared loader appends to the same list and
		// then binds it to the list view.
		loadNotFilteredClearedAdvisories();
		
	}
	
	/**
	 * Same query as the active loader but for status 'c'. It appends a "Cleared" header and its
	 * rows after the active ones, then builds the adapter from the combined list.
	 */
	private void loadNotFilteredClearedAdvisories(){
		
		String site, type, date, status;
		
		// Only statuses is reset, so the count reflects cleared rows alone while the active rows
		// stay in items.
		statuses = new ArrayList<String>();
		
		database = dbHelper.getReadableDatabase();
		Cursor cursorQuery = database.rawQuery("SELECT * FROM advisory WHERE major_road_name=? AND minor_road_name=? AND route=? AND status='c' ORDER BY log_date DESC",
				new String[]{String.valueOf(major_road_name), minor_road_name, String.valueOf(bound)});
		
		items.add(new SectionItem("Cleared"));
		
		while(cursorQuery.moveToNext()){	
		
			site = cursorQuery.getString(cursorQuery.getColumnIndex("message"));
			type = cursorQuery.getString(cursorQuery.getColumnIndex("advisory_type"));
			date = cursorQuery.getString(cursorQuery.getColumnIndex("log_date"));
			status = cursorQuery.getString(cursorQuery.getColumnIndex("status"));
			
			statuses.add(cursorQuery.getString(cursorQuery.getColumnIndex("status")));
			
			items.add(new NewEntryItem(site, type, status, date));
			
	    }
		cursorQuery.close();
		database.close();
		
		if (statuses.size()==0) {
			items.remove(items.size()-1);
		}
		
		// The first visible position is read before the adapter is replaced and is used to scroll
		// just below it afterwards. On a freshly created screen it is 0, so the list opens at
		// index 1. For items ["Active", a1, "Cleared", c1], that is a1, the first row under the
		// header.
		int currentPosition = listview.getFirstVisiblePosition();
		
		adapter = new AdvisoriesListAdapter(getApplicationContext(), items);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		listview.setSelectionFromTop(currentPosition+1, 0);
	}
	/**
	 * Same as the unfiltered active loader, except that filter_by is appended right after
	 * "log_date". It must therefore be a complete condition fragment, such as "between
	 * datetime('now', '-1 hour', 'localtime') and datetime('now', 'localtime')".
	 */
	private void loadFilteredActiveAdvisories(String filter_by){
		String site, type, date, status;
		items = new ArrayList<Item>();
		advisory = new ArrayList<Advisory>();
		
		statuses = new ArrayList<String>();
		
		database = dbHelper.getReadableDatabase();
		Cursor cursorQuery = database.rawQuery("SELECT * FROM advisory WHERE major_road_name=? AND minor_road_name=? AND route=? AND status='a' AND log_date "+filter_by+" ORDER BY log_date DESC",
				new String[]{String.valueOf(major_road_name), minor_road_name, String.valueOf(bound)});
		
		items.add(new SectionItem("Active"));
		
		while (cursorQuery.moveToNext()) {	
			
			site = cursorQuery.getString(cursorQuery.getColumnIndex("message"));
			type= cursorQuery.getString(cursorQuery.getColumnIndex("advisory_type"));
			date = cursorQuery.getString(cursorQuery.getColumnIndex("log_date"));	
			status = cursorQuery.getString(cursorQuery.getColumnIndex("status"));
			
			statuses.add(cursorQuery.getString(cursorQuery.getColumnIndex("status")));
			
			items.add(new NewEntryItem(site, type, status, date));
			
		}
		cursorQuery.close();
		database.close();
		
		if (statuses.size()==0) {
			items.remove(items.size()-1);
		}
		
		loadFilteredClearedAdvisories(filter_by);
		
	}
	
	/**
	 * Applies the same log_date condition as the active step, so both sections cover the same time
	 * window.
	 */
	private void loadFilteredClearedAdvisories(String filter_by){
		String site, type, date, status;
		statuses = new ArrayList<String>();
		
		database = dbHelper.getReadableDatabase();
		Cursor cursorQuery = database.rawQuery("SELECT * FROM advisory WHERE major_road_name=? AND minor_road_name=? AND route=? AND status='c' AND log_date "+filter_by+" ORDER BY log_date DESC",
				new String[]{String.valueOf(major_road_name), minor_road_name, String.valueOf(bound)});
		
		items.add(new SectionItem("Cleared"));
		
		while(cursorQuery.moveToNext()){	
		
			site = cursorQuery.getString(cursorQuery.getColumnIndex("message"));
			type = cursorQuery.getString(cursorQuery.getColumnIndex("advisory_type"));
			date = cursorQuery.getString(cursorQuery.getColumnIndex("log_date"));
			status = cursorQuery.getString(cursorQuery.getColumnIndex("status"));
			
			statuses.add(cursorQuery.getString(cursorQuery.getColumnIndex("status")));
			
			items.add(new NewEntryItem(site, type, status, date));
			
	    }
		cursorQuery.close();
		database.close();
		
		if (statuses.size()==0) {
			items.remove(items.size()-1);
		}
		
		int currentPosition = listview.getFirstVisiblePosition();
		
		adapter = new AdvisoriesListAdapter(getApplicationContext(), items);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		listview.setSelectionFromTop(currentPosition+1, 0);
	}
	
	
	/**
	 * The home/up button goes through backPress. True is returned for every item, so no menu
	 * selection is passed on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			backPress();
			break;
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen first; backPress then may open the
		// history screen.
		super.onBackPressed();	
		backPress();
	}
	
	/**
	 * Only when the origin extra is "history_map" does this open HistoryActivity at tab index 1,
	 * the second tab added there ("MAP VIEW"), with the zoom level passed back. Any other origin
	 * falls through to the default back behaviour. from must be non-null.
	 */
	private void backPress(){
		if(from.equals("history_map")){
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.putExtra("position", 1);
			intent.putExtra("zoom_level", zoomingLevel);	
			finish();
			startActivity(intent);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
