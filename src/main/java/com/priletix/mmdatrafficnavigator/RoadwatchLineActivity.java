/*
 * Hosts two pages, a line view and a map view, in a ViewPager kept in step with two action-bar
 * tabs. Swiping selects the matching tab, and selecting a tab moves the pager. The action bar
 * shows a custom header in place of the title and icon. That header has a back button, and a
 * history icon that replaces this screen with HistoryActivity.
 */
package com.priletix.mmdatrafficnavigator;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.priletix.mmdatrafficnavigator.fragment.RoadwatchLineFragment;
import com.priletix.mmdatrafficnavigator.fragment.RoadwatchMapFragment;

import java.util.ArrayList;

public class RoadwatchLineActivity extends ActionBarActivity implements ActionBar.TabListener {

	ViewPager viewPager;

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		// Inflated without a parent because the action bar takes ownership of it through
		// setCustomView.
		View header = LayoutInflater.from(this).inflate(R.layout.layout_header_history, null);
		((TextView) header.findViewById(R.id.headerText)).setText("Roadwatch");
		header.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// history icon
		header.findViewById(R.id.historyIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish is called first, so this screen leaves the back stack and Back from
				// history does not return here.
				finish();
				startActivity(new Intent(RoadwatchLineActivity.this, HistoryActivity.class));
			}
		});
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(header);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new RoadwatchLineFragment());
		fragments.add(new RoadwatchMapFragment());

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new CommonPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab bar on the page the user swiped to. The tab callback that follows
				// asks the pager for the page it already shows.
				getSupportActionBar().setSelectedNavigationItem(position);
			}
		});

		// Tab order must match the fragment order above, since a tab's position is used directly
		// as the page index.
		for (String title : new String[] { "LINE VIEW", "MAP VIEW" }) {
			ActionBar.Tab tab = getSupportActionBar().newTab();
			tab.setText(title);
			tab.setTabListener(this);
			getSupportActionBar().addTab(tab);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * Nothing to do on unselect or reselect; the pager alone holds which page is shown.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
