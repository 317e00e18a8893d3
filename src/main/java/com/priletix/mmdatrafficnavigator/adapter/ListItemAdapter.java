/*
 * Adapts a list of strings to rows whose text view uses a thin font. The row layout starts as
 * layout_roadwatch_list and can be switched to list_item_row.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.R;

import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter {

	ArrayList<String> arryItems;
	Context context;
	int defaultLayout;
	private LayoutInflater inflater = null;

	public ListItemAdapter(Context c, ArrayList<String> arryItems) {
		context = c;
		this.arryItems = arryItems;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultLayout = R.layout.layout_roadwatch_list;
	}

	/**
	 * Only rows inflated after this call use the new layout; recycled views keep whichever layout
	 * they were built with. Both layouts must contain roadwatchText, since getView looks it up in
	 * either.
	 */
	public void changeLayout(){
		defaultLayout = R.layout.list_item_row;		
	}
	
	@Override
	public int getCount() {

		return arryItems.size();
	}

	@Override
	public String getItem(int position) {
		return arryItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;

		if (layout == null) {

			layout = inflater.inflate(defaultLayout, null);

		}
		TextView txt = (TextView) layout.findViewById(R.id.roadwatchText);
    Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
		txt.setTypeface(face);
		txt.setText(arryItems.get(position));

		return layout;
	}

}
