/*
 * Adapts a list of Advisory objects to advisory rows, reusing recycled row views. Each row is
 * filled with the message, a relative time and a type icon. Unlike the sectioned adapter, it has
 * no header rows and no status-based greying.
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

public class AdvisoriesListviewAdapter extends BaseAdapter implements Constants {

  public Context ctx;

  ArrayList<Advisory> list;

  public AdvisoriesListviewAdapter(Context ctx, ArrayList<Advisory> info) {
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

    // Row ids are simply positions, so an item's id changes if the list is reordered.
    return pos;
  }

  @SuppressLint("SimpleDateFormat") @Override
  public View getView(int pos, View child, ViewGroup parent) {

    // A recycled view is reused when non-null, so each value set below must be set on every call
    // or values from another row would remain.
    Advisory advisorylist = list.get(pos);
    if (child == null) {
      child = View.inflate(ctx, R.layout.layout_advisories, null);
    }

    Typeface face_regular = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Regular.ttf");

    TextView txtAuthor = (TextView) child.findViewById(R.id.advisoryAuthor);
    txtAuthor.setTypeface(face_regular);

    TextView txtMsg = (TextView) child.findViewById(R.id.advisoryMessage);
    txtMsg.setText(advisorylist.getMessage());
    txtMsg.setTypeface(face_regular);

    TextView txtDate = (TextView) child.findViewById(R.id.advisoryTime);

    //  Set date
    try {

      // Dates in any other shape throw ParseException and leave the time label blank.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date parsedTimeStamp = format.parse(advisorylist.getDate());
      Date now = new Date();
      long nowTime = now.getTime();
      String result = (String) DateUtils.getRelativeTimeSpanString(
          parsedTimeStamp.getTime(), nowTime, 0);

      // Only minutes and hours are shortened here; seconds stay spelled out. So "30 seconds ago"
      // is shown unchanged, while "5 minutes ago" becomes "5 mins ago".
      result = result.replace("minutes", "mins");
      result = result.replace("hour", "hr");
      result = result.replace("hours", "hrs");

      txtDate.setText(result);

    } catch (ParseException e) {
      e.printStackTrace();
      txtDate.setText("");
    }


    ImageView adIcon = (ImageView) child.findViewById(R.id.advisoryIcon);

    String type = advisorylist.getType();
    // Only "va", "s", "f", "rr" and "rc" get specific icons; any other code, including "r" and
    // "fr", shows the default icon.
    if(type.equals("va")){
      adIcon.setImageResource(R.drawable.ic_vehicular_big);
    }else if(type.equals("s")){
      adIcon.setImageResource(R.drawable.ic_stalled_big);
    }else if(type.equals("f")){
      adIcon.setImageResource(R.drawable.ic_flood_big);
    }else if(type.equals("rr")){
      adIcon.setImageResource(R.drawable.ic_road_closed_big);
    }else if(type.equals("rc")){
      adIcon.setImageResource(R.drawable.ic_road_closed_big);
    }else{
      adIcon.setImageResource(R.drawable.ic_default_big);
    }
    return child;
  }

}
