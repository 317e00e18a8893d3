/*
 * Shows the home menu of four tiles, sets a condensed Roboto typeface on their labels and opens a
 * different activity for each tile. onCreateView inflates the layout, applies the font and
 * registers this fragment as the click listener of every tile. onClick then starts the activity
 * that matches the tapped view's id.
 */
package com.priletix.mmdatrafficnavigator.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.AnnoucementActivity;
import com.priletix.mmdatrafficnavigator.CityListActivity;
import com.priletix.mmdatrafficnavigator.HotlinesActivity;
import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.RoadwatchLineActivity;

public class HomeFragment extends Fragment implements View.OnClickListener {

	View view;
	/**
	 * Drawable ids listed in tile order: roadwatch, directory, hotlines, announcements.
	 */
	int[] menuIcon = new int[] { R.drawable.ic_roadwatch, R.drawable.ic_directory,
			R.drawable.ic_hotlines, R.drawable.ic_announce };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing the container with false applies its layout parameters without attaching the
		// view, and the fragment manager attaches it later.
		view = inflater.inflate(R.layout.fragment_home, container, false);
		// The font is loaded from the app's assets each time the view is created. createFromAsset
		// throws if the file is missing.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Condensed.ttf");

		TextView txtRoad = (TextView) view.findViewById(R.id.txtRoad);
		txtRoad.setTypeface(face);
		TextView txtDirectory = (TextView) view.findViewById(R.id.txtDirectory);
		txtDirectory.setTypeface(face);
		TextView txtHotline = (TextView) view.findViewById(R.id.txthotline);
		txtHotline.setTypeface(face);
		TextView txtAnnounce = (TextView) view.findViewById(R.id.txtannounce);
		txtAnnounce.setTypeface(face);

		// The same listener serves all four tiles, and onClick tells them apart by view id.
		view.findViewById(R.id.roadwatch).setOnClickListener(this);
		view.findViewById(R.id.directory).setOnClickListener(this);
		view.findViewById(R.id.hotline).setOnClickListener(this);
		view.findViewById(R.id.announce).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	
		// Each case starts its activity from the hosting activity. A click from any other id does
		// nothing.
		switch (id) {
		case R.id.roadwatch: {
			Intent intent = new Intent(getActivity(),
					RoadwatchLineActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case R.id.directory: {
			Intent intent = new Intent(getActivity(), CityListActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case R.id.hotline: {
			Intent intent = new Intent(getActivity(), HotlinesActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		case R.id.announce: {
			Intent intent = new Intent(getActivity(), AnnoucementActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		}
	}

}
