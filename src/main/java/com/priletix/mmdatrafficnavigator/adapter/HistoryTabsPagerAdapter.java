/*
 * Supplies the two history pages: a new HistoryLineFragment at position 0 and a new
 * HistoryMapFragment for every other position.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.priletix.mmdatrafficnavigator.fragment.HistoryLineFragment;
import com.priletix.mmdatrafficnavigator.fragment.HistoryMapFragment;

public class HistoryTabsPagerAdapter extends FragmentStatePagerAdapter {

	public HistoryTabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// LINE VIEW, then MAP VIEW
		if (position == 0) {
			return new HistoryLineFragment();
		}
		return new HistoryMapFragment();
	}

	@Override
	public int getCount() {
		// Must stay in step with getItem, which treats any position but 0 as the map page.
		return 2;
	}

}
