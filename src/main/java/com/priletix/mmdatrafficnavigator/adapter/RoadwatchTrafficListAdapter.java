/*
 * Supplies rows for AdvisoryTrafficList items, each showing a road name, a traffic-level icon for
 * the NB and SB directions, and a badge per direction. The badge counts how many of the item's
 * advisory routes name that direction. A status code of "L", "M", "H", "LM" or "MH" selects the
 * drawable, and the counts come from one pass over getAdvisoryRoutes(). Because rows are recycled,
 * both badges are hidden first and shown only once their count reaches one.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.interfaces.AdvisoryTrafficList;

import java.util.ArrayList;

public class RoadwatchTrafficListAdapter extends BaseAdapter implements
		Constants {
	public Context ctx;
	ArrayList<AdvisoryTrafficList> list;

	public RoadwatchTrafficListAdapter(Context ctx,
			ArrayList<AdvisoryTrafficList> info) {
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

	@Override
	public View getView(int pos, View child, ViewGroup parent) {
		View view = child;
		if (view == null) {
			// A row is inflated only when no recycled view is passed in.
			view = View.inflate(ctx, R.layout.layout_roadwatch_lineview, null);
		}

		AdvisoryTrafficList adtList = list.get(pos);		
		
		//font
		Typeface thin_font = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Thin.ttf");		
		
		//Road Name
		TextView roadname = (TextView) view.findViewById(R.id.roadName);
		roadname.setTypeface(thin_font);
		roadname.setText(adtList.getName());
		// This derives a bold style from the thin font, replacing the plain thin face set two
		// lines above.
		roadname.setTypeface(thin_font, Typeface.BOLD);
		//Set Icon for NB
		ImageView nbIcon = (ImageView) view.findViewById(R.id.iconNB);
		String nbStatus = adtList.getStatusNB();

		// Matching is exact and case-sensitive, and a code outside these five sets no image on
		// this call.
		if (nbStatus.equals("L")) {
			nbIcon.setImageResource(R.drawable.light);
		} else if (nbStatus.equals("M")) {
			nbIcon.setImageResource(R.drawable.medium);
		} else if (nbStatus.equals("H")) {
			nbIcon.setImageResource(R.drawable.heavy);
		} else if (nbStatus.equals("LM")) {
			nbIcon.setImageResource(R.drawable.light_medium);
		} else if (nbStatus.equals("MH")) {
			nbIcon.setImageResource(R.drawable.medium_heavy);
		}
		//Set Icon for SB
		ImageView sbIcon = (ImageView) view.findViewById(R.id.iconSB);
		String sbStatus = adtList.getStatusSB();

		if (sbStatus.equals("L")) {
			sbIcon.setImageResource(R.drawable.light);
		} else if (sbStatus.equals("M")) {
			sbIcon.setImageResource(R.drawable.medium);
		} else if (sbStatus.equals("H")) {
			sbIcon.setImageResource(R.drawable.heavy);
		} else if (sbStatus.equals("LM")) {
			sbIcon.setImageResource(R.drawable.light_medium);
		} else if (sbStatus.equals("MH")) {
			sbIcon.setImageResource(R.drawable.medium_heavy);
		}
		
		//Incident Notification Icon

		TextView nbNotifIcon = (TextView) view.findViewById(R.id.notifNBIncident);
		TextView sbNotifIcon = (TextView) view.findViewById(R.id.notifSBIncident);
		
		// Counters start at zero and both badges are hidden on every call, so a recycled row does
		// not carry over the counts or visibility of the road it showed before.
		int nbCounter = 0;
		int sbCounter = 0;
		nbNotifIcon.setVisibility(View.INVISIBLE);
		sbNotifIcon.setVisibility(View.INVISIBLE);
		
		// Each "NB" route raises the NB count and each "SB" route the SB count, while other
		// strings are ignored. For routes ["NB", "SB", "NB"] the NB badge ends at "2" and the SB
		// badge at "1", and with no matches both stay invisible.
		for (int i = 0; i < adtList.getAdvisoryRoutes().size(); i++) {
			String route = adtList.getAdvisoryRoutes().get(i);
			
			if(route.equals("NB")){
				nbCounter = nbCounter + 1;
				nbNotifIcon.setVisibility(View.VISIBLE);
				// The text is rewritten on each match, so the badge ends showing the final count.
				nbNotifIcon.setText(String.valueOf(nbCounter));
			}else if(route.equals("SB")) {
				sbCounter = sbCounter + 1;
				sbNotifIcon.setVisibility(View.VISIBLE);
				sbNotifIcon.setText(String.valueOf(sbCounter));
			}
			
		}

		return view;
	}

}
