package com.priletix.mmdatrafficnavigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.priletix.mmdatrafficnavigator.api.RestClientAPI;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import trafficserver.TrafficServer;

/** The app pointed at a traffic server replacement serving the sample data, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	public static final File SAMPLE_DATA = new File("stubs/trafficserver/sample-data.json");
	protected TrafficServer server;
	protected Application app;
	protected DatabaseHelper db;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new TrafficServer(SAMPLE_DATA);
		db = new DatabaseHelper(app);
		// The base URL must be in the database before setBaseURL reads it.
		db.insertUpdateBaseURL(server.baseUrl(), "insert");
		RestClientAPI.setBaseURL(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** MainActivity's start-up sync against the server, waited for */
	public MainActivity syncFromServer() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The counts are the sample data's: 13 minor roads, 3 event roads and 4 advisories.
		// Waiting on all three covers every request of the start-up sync.
		waitUntil(() -> count("SELECT * FROM minor_road") == 13 && count("SELECT * FROM events_road") == 3
				&& count("SELECT * FROM advisory") == 4);
		return main;
	}

	/** C5's traffic, with Libis's row moved off its arc point to where the next arc point is nearest */
	public void c5TrafficWithLibisOffTheArc() throws Exception {
		db.insertTrafficJSON(serverJson("majorRoads/2/traffic").getString("traffic"), "now");
		// 14.600 replaces Libis's latitude so its row lies off its own arc point.
		db.getWritableDatabase().execSQL("UPDATE traffic SET latitude='14.600' WHERE minor_road_name='Libis'");
	}

	/** the server's answer to a path under the base URL */
	public JSONObject serverJson(String path) throws Exception {
		InputStream in = new URL(server.baseUrl() + path).openStream();
		// The \A delimiter makes the whole body one token.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body);
	}

	/** the activity an intent starts, created and resumed as the system would */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class comes from the intent's component, so the intent must be explicit.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Lets loads started in onCreate or onResume run before the caller inspects the activity.
		settle(200);
		return activity;
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** the fragment of a tab of the activity's pager */
	public static Fragment page(Activity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// instantiateItem returns the fragment already made for that position, if there is one.
		return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
	}

	/** the map stand-in of a map fragment */
	public static GoogleMap map(Fragment fragment) {
		return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.location_map)).getMap();
	}

	public static int icon(ImageView view) {
		// Returns 0 when the view shows no drawable.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** picks an item of the latest popup menu, as a tap on it does */
	public static void choosePopupItem(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			// Every item with the title is clicked, not only the first.
			if (popup.getMenu().getItem(i).getTitle().equals(title)) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
			}
		}
	}

	/** runs the main looper until the condition holds; fails after 10 s */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the main-thread work posted so far, including HTTP callbacks delivered there.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** runs the main looper for the given time, for work that should change nothing */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle after the deadline, so work posted during the final sleep also runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public int count(String sql) {
		Cursor cursor = db.getReadableDatabase().rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** the texts a person sees in the view: shown text views, the current page of a pager only */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view hides its children as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Within a pager, only the child whose left edge is at the scroll position is the
				// current page.
				if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) {
					collect(child, sb);
				}
			}
		}
	}

	/** the texts of every row of the list's adapter */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list))).append("--\n");
		}
		return sb.toString();
	}
}
