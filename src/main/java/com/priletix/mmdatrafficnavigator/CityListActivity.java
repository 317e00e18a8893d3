/*
 * Lists the city names found as keys of the cities object in the bundled directory.json asset,
 * each row with the same directory icon. Tapping a city opens HotlinesActivity with that name in
 * the city extra. Rows follow the JSON object's key order, which is not guaranteed to be sorted.
 */
package com.priletix.mmdatrafficnavigator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priletix.mmdatrafficnavigator.adapter.ItemAdapter;
import com.priletix.mmdatrafficnavigator.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Directory: the cities of the directory data; a city opens its hotlines.
 */
public class CityListActivity extends ActionBarActivity {

	ArrayList<String> cities = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hotlines);
		getSupportActionBar().setTitle("Directory");

		try {
			JSONObject directory = new JSONObject(new AppUtils(this).loadAsset("directory.json"));
			Iterator<String> names = directory.getJSONObject("cities").keys();
			while (names.hasNext()) {
				cities.add(names.next());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The icon array is sized to the city list, so every row has an icon entry even when there
		// are no cities.
		int[] icons = new int[cities.size()];
		Arrays.fill(icons, R.drawable.ic_directory);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ItemAdapter(this, icons, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CityListActivity.this, HotlinesActivity.class);
				intent.putExtra("city", cities.get(position));
				startActivity(intent);
			}
		});
	}
}
