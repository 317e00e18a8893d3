/*
 * Groups helpers that need a Context: a network check, reading bundled assets as UTF-8 text, date
 * formatting, the current date, and writes of sync times and flags to the app's private
 * preferences under keys from Constants. A new instance keeps whatever context it is given, while
 * getInstance keeps one shared instance bound to the application context.
 */
package com.priletix.mmdatrafficnavigator.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.priletix.mmdatrafficnavigator.constants.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils implements Constants {

	private static final String TAG = "AppUtils";
	private static AppUtils instance;
	Context context;

	public AppUtils(Context context) {
		this.context = context;
	}

	public static AppUtils getInstance(Context context) {
		// A fresh instance is made on first use, or when the stored context is not this
		// application context. The shared instance therefore holds the application context, never
		// the activity passed in.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AppUtils(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * becomes false.
	 */
	public boolean appinstalledOrNot(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isInternetOn() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public String loadFAQJSONFromAsset() {
		return loadAsset("faq/faqs.json");
	}

	public String loadArcCoorJSONFromAsset() {
		return loadAsset("arc_coordinates.json");
	}

	public String loadAsset(String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");
		} catch (IOException e) {
			// Any IOException, including a missing file, is logged and returns null, so callers
			// parsing the text must expect null.
			Log.e(TAG, "asset " + fileName + ": " + e);
			return null;
		}
	}

	/**
	 * server date "yyyy-MM-dd HH:mm:ss" to "MMM dd, yyyy hh:mm a"; a missing date gives ""
	 */
	@SuppressLint("SimpleDateFormat")
	public String formatDate(String date) {
		if (date == null) {
			return "";
		}
		try {
			// Text that does not match the input pattern comes back unchanged. Both formats use
			// the device's default locale and time zone, so month names follow the device
			// language.
			Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
			return new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(parsed);
		} catch (ParseException e) {
			return date;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String getCurrentDate() {
		// Day-only form matching the date part of getCurrentDateTime, as used to query today's
		// advisories.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@SuppressLint("SimpleDateFormat")
	public String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private SharedPreferences.Editor editor(Context context) {
		// Each setter opens a new editor and commits at once, synchronously.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
	}

	public void setPrefsFilterBy(Context context, String filter) {
		editor(context).putString(FILTER_BY, filter).commit();
	}

	public void setPrefsAdvisoriesSynced(Context context, String date) {
		editor(context).putString(ADVISORIES_LAST_UPDATE, date).commit();
	}

	public void setPrefsPostAdvisoriesSynced(Context context, String date) {
		editor(context).putString(POST_ADVISORIES_LAST_UPDATE, date).commit();
	}

	public void setPrefsTrafficSyncedMajorRoad(Context context, String name, String date) {
		// Keeps one key per major road, appending an underscore and the road name to the base key.
		editor(context).putString(TRAFFIC_LAST_UPDATE + "_" + name, date).commit();
	}

	public void setPrefsAnnoucementSynced(Context context, String date) {
		editor(context).putString(NEWS_LAST_UPDATE, date).commit();
	}

	public void setPrefsIfNotified(Context context) {
		// Only ever sets true; nothing here clears the flag.
		editor(context).putBoolean(NOTIFIED, true).commit();
	}
}
