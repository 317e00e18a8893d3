/*
 * Shows one minor road's advisories for today. The two road names come in as extras and both
 * appear in the header. The list adapter gets the rows that the database helper returns for the
 * minor road and today's date, given as yyyy-MM-dd. The action-bar up arrow closes the screen.
 */
package com.priletix.mmdatrafficnavigator;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.adapter.AdvisoriesListviewAdapter;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

/**
 * Active advisories of one minor road (extras major_road_name, minor_road_name).
 */
public class AdvisoryRoadActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisories);
		getSupportActionBar().setTitle("Advisory");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String major_road_name = getIntent().getStringExtra("major_road_name");
		String minor_road_name = getIntent().getStringExtra("minor_road_name");

		((TextView) findViewById(R.id.advisoryHeaderText)).setText(major_road_name + "\n" + minor_road_name);
		// Hides the second header line, which this screen never fills.
		findViewById(R.id.advisoryBoundHeaderText).setVisibility(View.GONE);

		ListView listview = (ListView) findViewById(R.id.advisoryListview);
		// When the query returns no rows, the list shows the empty-list view in its place.
		listview.setEmptyView(findViewById(R.id.empty_list_item));
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		listview.setAdapter(new AdvisoriesListviewAdapter(this,
				dbHelper.getAdvisoryByRoadName(minor_road_name, new AppUtils(this).getCurrentDate())));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every item, so no menu selection reaches the superclass handling.
		return true;
	}
}
