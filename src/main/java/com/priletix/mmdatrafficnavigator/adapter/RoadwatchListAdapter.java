/*
 * Supplies one text row per MajorRoad, showing its road name. Roads whose event flag is set get a
 * green background and white text, and the others get light grey with black text. The position
 * serves as the row id.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.interfaces.MajorRoad;

import java.util.ArrayList;

public class RoadwatchListAdapter extends BaseAdapter implements Constants {
	public Context ctx;
	ArrayList<MajorRoad> list;

	public RoadwatchListAdapter(Context ctx, ArrayList<MajorRoad> info) {
		this.ctx = ctx;
		this.list = info;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	@Override
	public View getView(int pos, View child, ViewGroup parent) {
		View view = child;
		if (view == null) {
			view = View.inflate(ctx, R.layout.layout_roadwatch_list, null);
		}
		MajorRoad majorlist = list.get(pos);
		
		//font
		Typeface thin_font = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Thin.ttf");		
		TextView roadname = (TextView) view.findViewById(R.id.roadwatchText);
		roadname.setTypeface(thin_font);
		// Background, text and colour are set in both branches, so a recycled row never keeps the
		// styling of the road it showed before.
		if (majorlist.getIsEvent()) {
			roadname.setBackgroundResource(R.color.green);
			roadname.setText(majorlist.getRoadName());
			roadname.setTextColor(ctx.getResources().getColor(R.color.white));			
			// Passing a null family selects the default bold face, so the row renders in that face
			// rather than the thin font set above.
			roadname.setTypeface(null, Typeface.BOLD);
		} else {
			roadname.setBackgroundResource(R.color.lighter_gray);
			roadname.setText(majorlist.getRoadName());
			roadname.setTextColor(ctx.getResources().getColor(R.color.black));
			roadname.setTypeface(null, Typeface.BOLD);
		}

		return view;
	}
}
