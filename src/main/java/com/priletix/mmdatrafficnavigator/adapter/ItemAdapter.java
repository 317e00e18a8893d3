/*
 * Adapts a list of titles and a parallel array of drawable resource ids into rows that show each
 * title with its image. The list_item layout is inflated only when no recycled view is passed in.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.R;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

	ArrayList<String> arryItems;
	Context context;
	private LayoutInflater inflater = null;
	/**
	 * Indexed by the same position as arryItems; since the count comes from arryItems, the array
	 * needs at least that many entries or getView throws ArrayIndexOutOfBoundsException.
	 */
	int []arryImages;

	public ItemAdapter(Context c, int []arryImages, ArrayList<String> arryItems) {
		context = c;
		this.arryImages = arryImages;
		this.arryItems = arryItems;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

			layout = inflater.inflate(R.layout.list_item, null);

		}

		// Set the image on every call so recycled rows show their own icon
		ImageView img = (ImageView)layout.findViewById(R.id.imgButton);
		img.setBackgroundResource(arryImages[position]);

    TextView txt = (TextView)layout.findViewById(R.id.txtTitle);
		txt.setText(arryItems.get(position));

		return layout;
	}

}
