/*
 * Adapts three parallel string lists (messages, type codes and dates) into advisory rows, pairing
 * entries by index. The row count comes from the message list alone, so the type and date lists
 * must hold at least as many entries or getView throws IndexOutOfBoundsException. Each row reuses
 * a recycled view when one is given and shows the message, a shortened relative time and an icon
 * for the type code.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdvisoryListAdapter extends BaseAdapter implements Constants {

  public Context ctx;

  public ArrayList<String> msgArr;
  public ArrayList<String> typeArr;
  public ArrayList<String> dateArr;

  public AdvisoryListAdapter(Context ctx, ArrayList<String> name,
                             ArrayList<String> type, ArrayList<String> date) {
    this.ctx = ctx;
    this.msgArr = name;
    this.typeArr = type;
    this.dateArr = date;
  }

  @Override
  public int getCount() {

    return msgArr.size();
  }

  @Override
  public Object getItem(int pos) {

    // Returns only the message string for the row, not its type or date.
    return msgArr.get(pos);
  }

  @Override
  public long getItemId(int pos) {

    return pos;
  }

  @SuppressLint("SimpleDateFormat") @Override
  public View getView(int pos, View child, ViewGroup parent) {

    if (child == null) {
      child = View.inflate(ctx, R.layout.layout_advisories, null);
    }

    Typeface face = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Regular.ttf");
    TextView txtAuthor = (TextView) child.findViewById(R.id.advisoryAuthor);
    txtAuthor.setTypeface(face);

    TextView txtMsg = (TextView) child.findViewById(R.id.advisoryMessage);
    txtMsg.setText(msgArr.get(pos).toString());
    txtMsg.setTypeface(face);

    TextView txtDate = (TextView) child.findViewById(R.id.advisoryTime);

    //  Set date
    try {

      // A date not in this exact pattern throws ParseException, which blanks the time label
      // instead of failing the row.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date parsedTimeStamp = format.parse(dateArr.get(pos));
      Date now = new Date();
      long nowTime = now.getTime();
      String result = (String) DateUtils.getRelativeTimeSpanString(
          parsedTimeStamp.getTime(), nowTime, 0);

      // For example, "5 minutes ago" becomes "5 mins ago" and "2 hours ago" becomes "2 hrs ago";
      // seconds are left as they are.
      result = result.replace("minutes", "mins");
      result = result.replace("hour", "hr");
      result = result.replace("hours", "hrs");

      txtDate.setText(result);

    } catch (ParseException e) {
      e.printStackTrace();
      txtDate.setText("");
    }

    ImageView adIcon = (ImageView) child.findViewById(R.id.advisoryIcon);
    String type = typeArr.get(pos).toString();
    // Unknown codes fall back to the default icon; "rr" and "rc" both map to the road-closed icon.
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
