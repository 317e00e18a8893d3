package com.priletix.mmdatrafficnavigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priletix.mmdatrafficnavigator.api.RestClientAPI;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		db.insertUpdateBaseURL(server.baseUrl(), "insert");
		RestClientAPI.setBaseURL(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** runs the main looper until the condition holds; fails after 10 s */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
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
