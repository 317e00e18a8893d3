/*
 * Renders a mixed list of section headers and advisory entries for a ListView. getView checks each
 * Item's isSection flag and casts it to SectionItem or NewEntryItem, inflating a different layout
 * for each. Entry rows get a relative timestamp, fonts from assets, and an icon chosen from the
 * entry's type code. Status "c" switches both the text colour and the icon set to grey variants.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.interfaces.Item;
import com.priletix.mmdatrafficnavigator.interfaces.NewEntryItem;
import com.priletix.mmdatrafficnavigator.interfaces.SectionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdvisoriesListAdapter extends ArrayAdapter<Item> implements Constants {

  private ArrayList<Item> items;
  private LayoutInflater vi;
  private Context context;

  public AdvisoriesListAdapter(Context c, ArrayList<Item> objects) {
    super(c, 0, objects);
    this.context = c;
    this.items = objects;
    vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @SuppressLint({ "SimpleDateFormat", "InflateParams" })
  @Override
  public View getView(int position, View view, ViewGroup parent) {

    // A new row is inflated for every item found, so the recycled view passed in is only returned
    // unchanged when the list is empty or the item at that position is null.
    View v = view;
    int size = items.size();

    if (size != 0) {

      Item i = items.get(position);
      if (i != null) {
        if(i.isSection()){
          SectionItem si = (SectionItem)i;
          v = vi.inflate(R.layout.list_item_section, null);

          // Header rows get no click or long-click handling, so tapping a section title does
          // nothing.
          v.setOnClickListener(null);
          v.setOnLongClickListener(null);
          v.setLongClickable(false);

          TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
          sectionView.setText(si.getTitle());

        }else{
          NewEntryItem ei = (NewEntryItem)i;

          v = vi.inflate(R.layout.layout_advisories, null);

          Typeface regular_font = Typeface.createFromAsset(context.getAssets(),
              "fonts/Roboto-Regular.ttf");
          Typeface semibold_font = Typeface.createFromAsset(context.getAssets(),
              "fonts/Roboto-Condensed.ttf");

          TextView author = (TextView) v.findViewById(R.id.advisoryAuthor);
          TextView message = (TextView) v.findViewById(R.id.advisoryMessage);
          TextView date = (TextView) v.findViewById(R.id.advisoryTime);

          String status = ei.status;

          // Status "c" greys all three text views; other statuses keep the layout's colours. The
          // same check later picks the grey icon set.
          if (status.equals("c")) {
            author.setTextColor(Color.GRAY);
            message.setTextColor(Color.GRAY);
            date.setTextColor(Color.GRAY);
          }

          // Apply fonts
          author.setTypeface(semibold_font);
          message.setText(ei.message);
          message.setTypeface(regular_font);

          // Compute date/time
          try {

            // The stored date must match this exact pattern; anything else throws ParseException
            // and the time label is left blank.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date parsedTimeStamp = format.parse(ei.date);
            Date now = new Date();
            long nowTime = now.getTime();
            // Passing 0 as the minimum resolution lets the span be reported in seconds rather than
            // rounded to minutes.
            String result = (String) DateUtils
                .getRelativeTimeSpanString(parsedTimeStamp.getTime(),
                    nowTime, 0);

            // Shortens the English phrases from DateUtils: "45 seconds ago" becomes "45 s ago", "5
            // minutes ago" becomes "5 mins ago", and "3 hours ago" becomes "3 hrs ago".
            result = result.replace("seconds", "s");
            result = result.replace("minutes", "mins");
            result = result.replace("hour", "hr");
            result = result.replace("hours", "hrs");

            date.setText(result);

          } catch (ParseException e) {
            e.printStackTrace();
            date.setText("");
          }

          ImageView adIcon = (ImageView) v.findViewById(R.id.advisoryIcon);
          String type = ei.type;

          // Codes "rr" and "rc" share the road-closed icon, and any code not listed falls through
          // to the default icon; this branch uses the grey variants.
          if (status.equals("c")) {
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
          } else {
            // Same mapping as above, but with the full-colour icons, for every status other than
            // "c".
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
        }
      }
    }

    return v;
  }
}
