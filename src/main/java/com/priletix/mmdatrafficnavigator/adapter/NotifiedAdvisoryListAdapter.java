/*
 * Supplies list rows for Advisory objects from a list the caller passes in; the adapter keeps that
 * same list reference, so changes to it change what the rows show. getView reuses or inflates a
 * layout_advisories row, fills in the message, and turns the advisory's "yyyy-MM-dd HH:mm" date
 * into relative time text. It then picks an icon by type code, using the grey icon set when the
 * status is "c". The position doubles as the row id.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.interfaces.Advisory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotifiedAdvisoryListAdapter extends BaseAdapter implements Constants {
	public Context ctx;
	/**
	 * This is the backing list, and every index from getCount, getItem and getView goes straight
	 * into it.
	 */
	ArrayList<Advisory> list;
	
	public NotifiedAdvisoryListAdapter(Context ctx, ArrayList<Advisory> advisory){
		this.ctx = ctx;
		this.list = advisory;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Advisory getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row id is just the position, so ids do not follow an advisory if the list is
		// reordered.
		return pos;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int pos, View child, ViewGroup parent) {
		// A recycled row is reused when one is given, and only a null child is inflated, so each
		// field below must be set on every call to overwrite the previous advisory's values.
		View view = child;
		if(view == null){
			view = View.inflate(ctx, R.layout.layout_advisories, null);
		}
		Advisory ad = list.get(pos);
		
		// Both typefaces are loaded from assets on every call.
		Typeface regular_font = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Regular.ttf");
		Typeface semibold_font = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Roboto-Condensed.ttf");		
		//Author/ Created By
		TextView author = (TextView)view.findViewById(R.id.advisoryAuthor);
		// Only the typeface is set on the author view; its text is never set here.
		author.setTypeface(semibold_font);
		
		//Message/Text
		TextView message = (TextView)view.findViewById(R.id.advisoryMessage);
		message.setText(ad.getMessage());
		message.setTypeface(regular_font);
		
		//Time
		TextView date = (TextView)view.findViewById(R.id.advisoryTime);
		SimpleDateFormat format;		 
		try {
			// The pattern has no seconds or zone, so the text is read in the device's default
			// zone; a string that does not match throws ParseException.
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date parsedTimeStamp = format.parse(ad.getDate());
			Date now = new Date();
			long nowTime = now.getTime();			
			// A minimum resolution of 0 allows spans in seconds. A timestamp five minutes old
			// gives "5 minutes ago", which the replaces turn into "5 mins ago".
			String result = (String) DateUtils.getRelativeTimeSpanString(
					parsedTimeStamp.getTime(), nowTime, 0L);
			result = result.replace("seconds", "s");
			result = result.replace("minutes", "mins");
			// This turns "1 hour ago" into "1 hr ago", and also "2 hours ago" into "2 hrs ago",
			// because "hour" is a prefix of "hours".
			result = result.replace("hour", "hr");
			result = result.replace("hours", "hrs");
			date.setText(result);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable date blanks the time, so a recycled row never shows another advisory's
			// time.
			date.setText("");
		}

		//Icon by advisory type, greyed out when status is "c"
		ImageView adIcon = (ImageView) view.findViewById(R.id.advisoryIcon);
		String type = ad.getType();
		String status = ad.getStatus();
		// Any status other than "c" uses the full-colour set. Both branches map the same type
		// codes, "rr" and "rc" share the road-closed icon, and an unknown code falls back to the
		// default icon.
		if(status.equals("c")){
			if (type.equals("va")) {
				adIcon.setImageResource(R.drawable.ic_vehicular_big_g);
			} else if (type.equals("s")) {
				adIcon.setImageResource(R.drawable.ic_stalled_big_g);
			} else if (type.equals("f")) {
				adIcon.setImageResource(R.drawable.ic_flood_big_g);
			} else if (type.equals("rr")) {
				adIcon.setImageResource(R.drawable.ic_road_closed_big_g);
			} else if (type.equals("rc")) {
				adIcon.setImageResource(R.drawable.ic_road_closed_big_g);
			} else if (type.equals("r")) {
				adIcon.setImageResource(R.drawable.ic_rally_big_g);
			} else if (type.equals("fr")) {
				adIcon.setImageResource(R.drawable.ic_fire_big_g);
			} else {
				adIcon.setImageResource(R.drawable.ic_default_big_g);
			}
		}else{
			if (type.equals("va")) {
				adIcon.setImageResource(R.drawable.ic_vehicular_big);
			} else if (type.equals("s")) {
				adIcon.setImageResource(R.drawable.ic_stalled_big);
			} else if (type.equals("f")) {
				adIcon.setImageResource(R.drawable.ic_flood_big);
			} else if (type.equals("rr")) {
				adIcon.setImageResource(R.drawable.ic_road_closed_big);
			} else if (type.equals("rc")) {
				adIcon.setImageResource(R.drawable.ic_road_closed_big);
			} else if (type.equals("r")) {
				adIcon.setImageResource(R.drawable.ic_rally_big);
			} else if (type.equals("fr")) {
				adIcon.setImageResource(R.drawable.ic_fire_big);
			} else {
				adIcon.setImageResource(R.drawable.ic_default_big);
			}
		}
		
		
		return view;
	}

}
