/*
 * Serves a caller-supplied list of fragments to a pager through FragmentStatePagerAdapter,
 * indexing positions straight into that list.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class CommonPagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<Fragment> arryList;

	public CommonPagerAdapter(FragmentManager fm, ArrayList<Fragment> arry) {
		super(fm);

		this.arryList = arry;
	}

	@Override
	public Fragment getItem(int position) {

		// The same fragment instance from the list is returned each time a position is requested.
		return arryList.get(position);

	}

	@Override
	public int getCount() {

		return arryList.size();
	}

}
