/*
 * Adapts a list of Announcement objects to rows that show the title and creation time, both in a
 * condensed font, reusing recycled row views. The creation date string is parsed as a 24-hour
 * timestamp and reformatted by formatDate into a US-locale 12-hour form.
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
import com.priletix.mmdatrafficnavigator.interfaces.Announcement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AnnoucementAdapter extends BaseAdapter {

	ArrayList<Announcement> arryList;
	Context context;

	public AnnoucementAdapter(ArrayList<Announcement> arryList, Context context) {

		this.arryList = arryList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return arryList.size();
	}

	@Override
	public Announcement getItem(int position) {
		return arryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "UseValueOf", "SimpleDateFormat", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_row_desc, null);
		}
		TextView txt = (TextView) view.findViewById(R.id.txtTitle);
    Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
		txt.setTypeface(face);
		txt.setText(getItem(position).getTitle());

		TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
		txtTime.setTypeface(face);

    try {

      // Any failure, such as a differently shaped string, lands in the catch below and leaves the
      // time blank. A stored time of 13:05:00 comes out as "01:05 PM" after the month/day/year
      // part.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date parsedTimeStamp = format.parse(getItem(position).getCreation_date());
      String result = formatDate(parsedTimeStamp, "MM/dd/yyyy -  hh:mm a");

        txtTime.setText(result);
    } catch (Exception e) {
        txtTime.setText("");
    }

		return view;
	}

	public String formatDate(Date date, String format) {
		// Locale.US keeps the AM/PM marker in English whatever the device language.
		SimpleDateFormat dateformat = new SimpleDateFormat(format, Locale.US);
		String datetime = dateformat.format(date);

		return datetime;

	}
}
