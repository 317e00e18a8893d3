/*
 * Opens NotifiedAdvisoryActivity with advisories passed in the intent and builds TweetListAdapter
 * rows directly. It checks the text each row shows and which icon a flood advisory gets. Times are
 * set relative to now so the relative labels stay fixed.
 */
package com.priletix.mmdatrafficnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.adapter.TweetListAdapter;
import com.priletix.mmdatrafficnavigator.interfaces.Advisory;
import com.priletix.mmdatrafficnavigator.interfaces.Tweet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** Notified advisories with greyed icons when cleared; tweet rows. */
public class NotifiedAndTweetTest extends AppTestSupport {

	@Test
	public void notifiedAdvisoriesShowTypeIconsGreyedWhenCleared() throws Exception {
		ArrayList<Advisory> advisories = new ArrayList<Advisory>();
		// One active and one cleared flood advisory, both two hours old, so their icons can be
		// compared.
		for (String status : new String[] { "a", "c" }) {
			Advisory ad = new Advisory();
			ad.setMessage("Flood " + status);
			ad.setType("f");
			ad.setStatus(status);
			ad.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(System.currentTimeMillis() - 2 * 3600000)));
			advisories.add(ad);
		}
		Intent intent = new Intent(app, NotifiedAdvisoryActivity.class);
		intent.putExtra("advisory_array", advisories);
		ListView list = (ListView) open(intent).findViewById(R.id.listView);
		assertEquals("MMDA\nFlood a\n2 hrs ago\n--\nMMDA\nFlood c\n2 hrs ago\n--\n", rows(list));
		assertEquals(R.drawable.ic_flood_big, icon((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.advisoryIcon)));
		// Only the status differs, and the cleared row gets the _g variant of the flood icon.
		assertEquals(R.drawable.ic_flood_big_g, icon((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.advisoryIcon)));
	}

	@Test
	public void tweetRowsShowTheShortenedTime() {
		ArrayList<Tweet> tweets = new ArrayList<Tweet>();
		// 5 minutes and 2880 minutes back, expected as 5mins ago and 2d ago.
		for (long minutes : new long[] { 5, 2 * 24 * 60 }) {
			Tweet tweet = new Tweet();
			tweet.userName = "MMDA";
			tweet.userId = "@MMDA";
			tweet.tweetText = "Traffic update";
			// Written in an English locale in the tweet date pattern, with weekday, month name and
			// zone offset.
			tweet.tweetTime = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
					.format(new Date(System.currentTimeMillis() - minutes * 60000));
			tweets.add(tweet);
		}
		TweetListAdapter adapter = new TweetListAdapter(app, tweets);
		FrameLayout parent = new FrameLayout(app);
		assertEquals("MMDA\n@MMDA\nTraffic update\n5mins ago\n", texts(adapter.getView(0, null, parent)));
		assertEquals("MMDA\n@MMDA\nTraffic update\n2d ago\n", texts(adapter.getView(1, null, parent)));

		// a tweet's English time parses on a device set to another language
		Locale locale = Locale.getDefault();
		// Only a non-empty time label is checked: the parse must not fail under German month and
		// weekday names, and finally restores the default locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			TextView time = (TextView) adapter.getView(0, null, parent).findViewById(R.id.tweetTime);
			assertFalse(time.getText().length() == 0);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
