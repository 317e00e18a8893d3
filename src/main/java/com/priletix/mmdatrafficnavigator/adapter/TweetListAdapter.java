/*
 * Supplies rows for Tweet objects, filling in user name, user id and text, and turning the tweet's
 * timestamp string into a short relative time. The timestamp is parsed, formatted by PrettyTime,
 * then shortened by string replaces. A "moments ago" result is swapped for the Android DateUtils
 * span, and any failure blanks the time field.
 */
package com.priletix.mmdatrafficnavigator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ocpsoft.pretty.time.PrettyTime;
import com.priletix.mmdatrafficnavigator.R;
import com.priletix.mmdatrafficnavigator.interfaces.Tweet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TweetListAdapter extends BaseAdapter {
	public Context ctx;
	public ArrayList<Tweet> list;

	public TweetListAdapter(Context ctx, ArrayList<Tweet> list) {
		this.ctx = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Tweet getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint({ "UseValueOf", "SimpleDateFormat", "ResourceAsColor" })
	@Override
	public View getView(int pos, View child, ViewGroup parent) {
		View view = child;
		if (view == null) {
			view = View.inflate(ctx, R.layout.layout_tweets, null);
		}

		Tweet tweet = getItem(pos);

		// A null tweet leaves the row exactly as it was inflated or recycled.
		if (tweet != null) {
			
			TextView textUserName = (TextView) view.findViewById(R.id.userName);
			TextView textUserId = (TextView) view.findViewById(R.id.userId);
			TextView textTweet = (TextView) view.findViewById(R.id.tweetContent);
			TextView textTweetTime = (TextView) view.findViewById(R.id.tweetTime);
			
			textUserName.setText(tweet.userName);
			textUserId.setText(tweet.userId);
			textTweet.setText(tweet.tweetText);
			
			SimpleDateFormat format;
			try {
				// Locale.US lets English day and month names parse whatever the device locale, and
				// Z reads a numeric offset such as "+0000".
				format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
				Date parsedTimeStamp = format.parse(tweet.tweetTime);
				// Shorten the relative time units
				PrettyTime p = new PrettyTime();
				String result = p.format(parsedTimeStamp);
				// Each replace also drops the space before the unit, so "3 days ago" becomes "3d
				// ago" and "2 weeks ago" becomes "2w ago". Plural forms are replaced before
				// singular ones for days and weeks, so "days" is not left as "ds".
				result = result.replace(" seconds", "s");
				result = result.replace(" minutes", "mins");
				result = result.replace(" minutes", "m");
				result = result.replace(" hour", "hr");
				result = result.replace(" hours", "hrs");
				result = result.replace(" days", "d");
				result = result.replace(" day", "d");
				result = result.replace(" weeks", "w");
				result = result.replace(" week", "w");
				// When PrettyTime gives "moments ago", DateUtils with a minimum resolution of 0
				// supplies a finer span such as "30 seconds ago".
				if (result.equals("moments ago")) {
					Date now = new Date();
					long nowTime = now.getTime();			
					result = (String) DateUtils.getRelativeTimeSpanString(
							parsedTimeStamp.getTime(), nowTime, 0L);	
				}
				textTweetTime.setText(result);
			} catch (ParseException e) {
				e.printStackTrace();
				textTweetTime.setText("");
			} catch (Exception e) {
				textTweetTime.setText("");
			}

		}
		return view;

	}
}
