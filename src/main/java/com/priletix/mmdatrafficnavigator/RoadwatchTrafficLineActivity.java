/*
 * Shows a line view and a map view of one road's traffic as two tabs over a pager, under a custom
 * action-bar header that carries the road name and a back button. The is_event extra picks the
 * event pair or the major-road pair of fragments. The pager and the tabs follow each other's
 * selection in both directions.
 */
package com.priletix.mmdatrafficnavigator;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.adapter.CommonPagerAdapter;
import com.priletix.mmdatrafficnavigator.fragment.RoadwatchTrafficLineEventFragment;
import com.priletix.mmdatrafficnavigator.fragment.RoadwatchTrafficLineFragment;
import com.priletix.mmdatrafficnavigator.fragment.RoadwatchTrafficMapEventFragment;
import com.priletix.mmdatrafficnavigator.fragment.RoadwatchTrafficMapFragment;

import java.util.ArrayList;

/**
 * Traffic of one major road, or of one event when is_event; its fragments read the extras
 * major_road_name, major_road_id and is_event.
 */
public class RoadwatchTrafficLineActivity extends ActionBarActivity implements ActionBar.TabListener {

	/**
	 * Read by onTabSelected, so it is assigned before the tabs are added.
	 */
	ViewPager viewPager;

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		// Inflated without a parent because it becomes the action bar's custom view; the history
		// icon's container is hidden so only the title and the back button remain.
		View header = LayoutInflater.from(this).inflate(R.layout.layout_header_history, null);
		((TextView) header.findViewById(R.id.headerText)).setText(getIntent().getStringExtra("major_road_name"));
		((View) header.findViewById(R.id.historyIcon).getParent()).setVisibility(View.GONE);
		header.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The custom header takes the place of the home icon and the title, which are switched
		// off.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(header);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Without the extra the major-road fragments are used; either branch gives two fragments,
		// matching the two tab titles below.
		if (getIntent().getBooleanExtra("is_event", false)) {
			fragments.add(new RoadwatchTrafficLineEventFragment());
			fragments.add(new RoadwatchTrafficMapEventFragment());
		} else {
			fragments.add(new RoadwatchTrafficLineFragment());
			fragments.add(new RoadwatchTrafficMapFragment());
		}

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSupportActionBar().setSelectedNavigationItem(position);
			}
		});

		// Tab order follows the fragment order: line view at 0, map at 1.
		for (String title : new String[] { "LINE VIEW", "MAP VIEW" }) {
			ActionBar.Tab tab = getSupportActionBar().newTab();
			tab.setText(title);
			tab.setTabListener(this);
			getSupportActionBar().addTab(tab);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The page listener above handles the opposite direction, from page to tab.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
