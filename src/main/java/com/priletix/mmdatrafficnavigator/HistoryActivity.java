/*
 * Hosts the history screen: two action-bar tabs, "LINE VIEW" and "MAP VIEW", kept in step with a
 * ViewPager in both directions. A custom header gives a back button and a "Filter" icon. The
 * filter dialog stores a SQLite time-range condition through AppUtils, then restarts this activity
 * with the current tab and zoom level so the pages reload with the new filter. The selected tab
 * index and zoom level travel through intent extras on each restart. A server fetch routine is
 * also included; it stores the fetched advisories in the local database and records the sync time.
 */
package com.priletix.mmdatrafficnavigator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.priletix.mmdatrafficnavigator.adapter.HistoryTabsPagerAdapter;
import com.priletix.mmdatrafficnavigator.api.RestClientAPI;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends ActionBarActivity implements Constants, ActionBar.TabListener  {

	private static final String TAG = "HistoryActivity";
	ViewPager viewPager;
	ProgressDialog dialog;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	HistoryTabsPagerAdapter tabsAdapter;
	TextView headerText;
	DatabaseHelper dbHelper;
	AppUtils utils;
	/**
	 * Index of the selected tab, where 0 is LINE VIEW and 1 is MAP VIEW, matching the order in
	 * addTabs. onTabSelected updates it, and it is passed along when the activity restarts.
	 */
	int position = 0;
	/**
	 * getFloat returns 0 for a missing key, so a bundle that lacks "zoom_level" replaces this 10.0
	 * default with 0.
	 */
	float previousZoomLevel = 10.0F;
	SharedPreferences prefs;
	
	@Override 
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		
		utils = new AppUtils(this);
		dbHelper = new DatabaseHelper(this);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
    	LayoutInflater inflater = LayoutInflater.from(this);
    	View mCustomView = inflater.inflate(R.layout.layout_header_history, null);
    	
    	// back button
    	ImageView back = (ImageView) mCustomView.findViewById(R.id.backButton);
    	back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Routes through onBackPressed so the header button behaves exactly like the
				// hardware back key.
				onBackPressed();
			}
		});
		
    	// filter icon
    	ImageView history = (ImageView) mCustomView.findViewById(R.id.historyIcon);
    	((TextView) mCustomView.findViewById(R.id.historyText)).setText("Filter");
    	history.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
    	
    	
    	getSupportActionBar().setCustomView(mCustomView);
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		fragmentManager = getSupportFragmentManager();
		
		// Initialize the ViewPager and set an adapter
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabsAdapter = new HistoryTabsPagerAdapter(getSupportFragmentManager());
		
		viewPager.setAdapter(tabsAdapter);
		
		// Swiping pages selects the matching tab, and onTabSelected moves the pager when a tab is
		// tapped.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
            	// on changing the page make respected tab selected
            	getSupportActionBar().setSelectedNavigationItem(position);
            }
             
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
             
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // The first tab added is selected at once and triggers onTabSelected, which uses
        // viewPager, so the pager must be set up before this call.
        addTabs();
        
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null){
			// getInt returns 0 for a missing key, so the line view is the default page.
			position = bundle.getInt("position");
			previousZoomLevel = bundle.getFloat("zoom_level");
		}
		
		viewPager.setCurrentItem(position);
		
		// A single progress dialog, shared by the network callbacks.
		dialog = new ProgressDialog(this);
		
	}
	
	@SuppressWarnings("unused")
	private void getAdvisories(){
		Log.d(TAG, "getAdvisories");
    	RestClientAPI.advisoryHistoryListing(new AsyncHttpResponseHandler(){
    		@Override
    		public void onStart() {
    			Log.v(TAG, "onStart:");
    			dialog.setMessage("Loading advisories...");
        		dialog.show();    			
    		}
    		@Override
    		public void onSuccess(String response) {
    			parseAdvisoryUpdates(response);
    		};
    		@Override
    		public void onFailure(Throwable e, String response) {
    			Log.v(TAG, "onFailure: " + response);
    			Toast.makeText(getApplicationContext(), "Error connecting to the server", Toast.LENGTH_SHORT).show();
    			dialog.dismiss();
    		};
    		@Override
    		public void onFinish() {
    			dialog.dismiss();
    		};
    	});
	}
	/**
	 * Requires a "lastUpdate" key; without it getString throws, the exception is only printed, and
	 * the sync time is not recorded. Whenever lastUpdate is present it is stored as the sync time,
	 * whether or not advisories were inserted.
	 */
	private void parseAdvisoryUpdates(String response){
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			String lastUpdated = jsonObject.getString("lastUpdate");
			
			// length() counts top-level keys. For example, {"lastUpdate":"…"} has length 1, so
			// there are no advisories to insert.
			if(jsonObject.length() != 1){
				String advisories = jsonObject.getString("advisories");
			
				dbHelper.insertAdvisoryJSON(advisories, lastUpdated);
			}
			
			utils.setPrefsAdvisoriesSynced(getApplicationContext(), lastUpdated);

		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * Function to add the tabs on the action bar
	 */
	private void addTabs(){

		ActionBar.Tab tab1 = getSupportActionBar().newTab();
        
		tab1.setText("LINE VIEW");
		tab1.setTabListener(this);
		getSupportActionBar().addTab(tab1);
		
		ActionBar.Tab tab2 = getSupportActionBar().newTab();
        
		tab2.setText("MAP VIEW");
		tab2.setTabListener(this);
		getSupportActionBar().addTab(tab2);
	
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
		
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
		// Keeps the soft keyboard hidden whenever a tab is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		position = tab.getPosition();
	}
	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {	
		
	}
	/**
	 * Offers five choices. Choice 0 passes null, which means no filter; each other choice stores a
	 * "between <past> and <now>" condition that the advisory queries append after log_date. The
	 * activity is then restarted with the same tab and zoom level so the new filter takes effect,
	 * and finish removes the old instance.
	 */
	private void showFilterDialog(){
		final CharSequence[] filters = { "No filter", "1 hour ago", "2 hours ago", "1 day ago", "1 week ago" };
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Filter by:");
        dialog.setItems(filters, new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
			public void onClick(DialogInterface log, int pos) {
                switch (pos) {
                    case 0:
                    	utils.setPrefsFilterBy(getApplicationContext(), null);
                        break;
                    case 1:
                    	// SQLite's datetime with 'localtime' yields text in the form 'YYYY-MM-DD
                    	// HH:MM:SS', and BETWEEN compares text. log_date must be stored in the
                    	// same format for the range to select the right rows.
                    	utils.setPrefsFilterBy(getApplicationContext(), "between " + "datetime('now', '-1 hour', 'localtime') and datetime('now', 'localtime')");
                        break;
                    case 2:
                    	utils.setPrefsFilterBy(getApplicationContext(), "between " + "datetime('now', '-2 hours', 'localtime') " + " and datetime('now', 'localtime')");
                        break;
                    case 3:
                    	utils.setPrefsFilterBy(getApplicationContext(), "between " + "datetime('now', '-1 day', 'localtime') " + " and datetime('now', 'localtime')");
                        break;
                    case 4:
                    	utils.setPrefsFilterBy(getApplicationContext(), "between " + "datetime('now', '-7 days', 'localtime') " + " and datetime('now', 'localtime')");
                        break;
                }
                Intent intent = new Intent(HistoryActivity.this, HistoryActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("zoom_level", previousZoomLevel);
            	startActivity(intent);
            	finish();
            }
        });
        dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Every back press from this screen opens RoadwatchLineActivity after the default
		// handling.
		Intent intent = new Intent(this, RoadwatchLineActivity.class);	
		finish();
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
