/*
 * Keeps a local SQLite copy of road, traffic, advisory, event and announcement data plus a stored
 * base URL, built on SQLiteOpenHelper with the name and version taken from Constants. Feed methods
 * take a JSON array string, read fixed keys from each object and insert one row per element,
 * logging and skipping rows that hit a unique column. Other methods insert, update, delete or
 * query a single table and map rows into MajorRoad, Events, Advisory and Announcement objects or
 * plain strings. Each data method opens the database through the helper into the shared database
 * field, and nearly all close it on their usual path, so no connection is held between calls.
 * Tables are created on first open, and when DB_VERSION rises all but misc are dropped and
 * rebuilt.
 */
package com.priletix.mmdatrafficnavigator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.interfaces.Advisory;
import com.priletix.mmdatrafficnavigator.interfaces.Announcement;
import com.priletix.mmdatrafficnavigator.interfaces.Events;
import com.priletix.mmdatrafficnavigator.interfaces.MajorRoad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Constants lets DB_NAME and DB_VERSION be used unqualified in the constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements Constants{
	/**
	 * Reassigned at the start of each method that uses it and closed before that method returns on
	 * its normal path, so it carries no state callers can rely on between calls.
	 */
	SQLiteDatabase database;
	private final String TAG = "DatabaseHelper";

	public DatabaseHelper(Context context) {
		// A null CursorFactory gives default cursors; the file is opened lazily on the first
		// getReadableDatabase or getWritableDatabase call, which runs onCreate when the file is
		// new.
		super(context, DB_NAME, null, DB_VERSION);

	}

	/**
	 * create the db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		 Log.i(TAG, "@ onCreate() : Creating tables...");
		// All statements share one try, so a failing statement skips the tables after it; the
		// exception is printed and not rethrown, and the helper then treats creation as finished.
		try {
			// Both id and name are unique, so a row that repeats either one is rejected by
			// insertOrThrow in insertMajorRoadJSON.
			db.execSQL("CREATE TABLE IF NOT EXISTS major_road (_id integer primary key autoincrement, id text unique, name text unique);");
			// Only id is unique here; road_id holds a major_road id by value, without a foreign
			// key, as written by insertMinorRoadJSON.
			db.execSQL("CREATE TABLE IF NOT EXISTS minor_road (_id integer primary key autoincrement, id text unique, road_id text, name text,  latitude text, longitude text);");
			db.execSQL("CREATE TABLE IF NOT EXISTS advisory (_id integer primary key autoincrement, id text unique, major_road_name text,  minor_road_name text, message text, status text, longitude text, latitude text,  advisory_type text, route text, log_date text, date_created text);");
			// No column besides _id is unique, so repeated feeds append duplicate rows; they are
			// removed only through deleteDataFrom or deleteTrafficUpdates.
			db.execSQL("CREATE TABLE IF NOT EXISTS traffic (_id integer primary key autoincrement, major_road_name text, minor_road_name text, routing text, longitude text, latitude text, date_created text);");
			db.execSQL("CREATE TABLE IF NOT EXISTS announcement (_id integer primary key autoincrement, id text unique, title text, announcement text,creation_date text,date_created text);");
			db.execSQL("CREATE TABLE IF NOT EXISTS events (_id integer primary key autoincrement, id text unique, name text, event_loc text,  start_date text, end_date text, latitude text, longitude text);");
			// Same shape as minor_road; road_id holds the id passed to insertEventsRoadJSON and is
			// the key getRoadNameArrayByRoadID filters on.
			db.execSQL("CREATE TABLE IF NOT EXISTS events_road (_id integer primary key autoincrement, id text unique, road_id text, name text,  latitude text, longitude text);");
			// Like traffic, this table has no unique column besides _id, so each
			// insertEventTrafficJSON call appends rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS events_traffic (_id integer primary key autoincrement, event_loc text, road text, routing text, longitude text, latitude text, date_created text);");
			// The key is named id, not _id, and baseUrl is unique; insertUpdateBaseURL updates the
			// row whose id is 1, which on an empty table is the first row inserted.
			db.execSQL("CREATE TABLE IF NOT EXISTS misc (id integer primary key autoincrement, baseUrl text unique);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * upgrade db, cleanup by dropping all tables except misc
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "@ onUpgrade() : Upgrading database....");
		try {
			// misc is deliberately left out, so the stored base URL survives a version change,
			// while every other table is emptied, including rows added one by one through
			// insertEvents or insertAnnouncement.
			db.execSQL("DROP TABLE IF EXISTS major_road");
			db.execSQL("DROP TABLE IF EXISTS minor_road");
			db.execSQL("DROP TABLE IF EXISTS advisory");
			db.execSQL("DROP TABLE IF EXISTS traffic");
			db.execSQL("DROP TABLE IF EXISTS announcement");
			db.execSQL("DROP TABLE IF EXISTS events");
			db.execSQL("DROP TABLE IF EXISTS events_road");
			db.execSQL("DROP TABLE IF EXISTS events_traffic");

			// recreating tables
			onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * insert major roads json to db
	 * 
	 * @param JSONString
	 */
	public void insertMajorRoadJSON(String JSONString) {
		// Each array element must carry string keys id and name; a missing key makes getString
		// throw JSONException, which ends the loop through the outer catch. Rows inserted before
		// that point stay, since no transaction wraps the loop.
		database = getWritableDatabase();
		
		try {
			JSONArray jArray = new JSONArray(JSONString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String id = json_data.getString("id");
				String name = json_data.getString("name");

				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("name", name);
				try {
					// A repeated id or name throws SQLiteConstraintException, caught per row so
					// later elements still load. Example:
					// [{"id":"1","name":"A"},{"id":"1","name":"B"}] stores only the first object.
					database.insertOrThrow("major_road", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
		// This close sits after the try, so it runs on the success path and after either caught
		// exception.
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * get all major roads
	 * 
	 * @return ArrayList<MajorRoad>
	 */
	public ArrayList<MajorRoad> getAllMajorRoads() {
		ArrayList<MajorRoad> majorRoads = new ArrayList<MajorRoad>();
		database = getReadableDatabase();
		
		try {
			// There is no ORDER BY, so the list follows whatever order SQLite returns, and every
			// road in it is flagged as not an event.
			Cursor cur = database.rawQuery("SELECT * FROM major_road", null);
			while (cur.moveToNext()) {
				MajorRoad mr = new MajorRoad();
				mr.setId(cur.getString(cur.getColumnIndex("id")));
				mr.setRoadName(cur.getString(cur.getColumnIndex("name")));
				mr.setIsEvent(false);
				majorRoads.add(mr);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The close is outside the try and always runs; an empty table yields an empty list, never
		// null.
		database.close();
		return (majorRoads);

	}

	/**
	 * get major road id
	 * 
	 * @param major_road_name
	 * @return String
	 */
	public String getMajorIDByName(String major_road_name) {
		// Defaults to the empty string when no row matches; because name is unique, the loop
		// assigns at most once.
		String id = "";
		database = getReadableDatabase();
		
		try {
			Cursor cur = database.rawQuery("SELECT id FROM major_road WHERE name=?", new String[] { major_road_name });
			while (cur.moveToNext()) {
				id = cur.getString(cur.getColumnIndex("id"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return (id);

	}
	
	/**
	 * select major road id by name
	 * 
	 * @param name
	 * @return String
	 */
	public String selectMajorRoadID(String name) {
		// Runs the same lookup as getMajorIDByName and returns the same value for the same name,
		// including the empty string when nothing matches.
		database = getReadableDatabase();
		String all = "";
		
		try {
			Cursor cur = database.rawQuery("SELECT id FROM major_road WHERE name =?", new String[] { name });
			while (cur.moveToNext()) {
				all = cur.getString(cur.getColumnIndex("id"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return (all);
	}
	
	/**
	 * select major road name by id
	 * 
	 * @param id
	 * @return String
	 */
	public String selectMajorRoadByID(String id) {
		// Reverse of selectMajorRoadID; id is unique, so at most one name is found, and the empty
		// string means no match.
		database = getReadableDatabase();
		String name = "";
		
		try {
			Cursor cur = database.rawQuery("SELECT name FROM major_road WHERE id=?", new String[] { id });
			while (cur.moveToNext()) {
				name = cur.getString(cur.getColumnIndex("name"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return (name);
	}

	/**
	 * insert minor road json to db
	 * 
	 * @param id
	 * @param JSONString
	 */
	public void insertMinorRoadJSON(String id, String JSONString) {
		// The id parameter is the parent major road id and is written as road_id on every row;
		// each element needs id, name, longitude and latitude.
		database = getWritableDatabase();
		
		try {
			JSONArray jArray = new JSONArray(JSONString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String mid = json_data.getString("id");
				String name = json_data.getString("name");
				String longitude = json_data.getString("longitude");
				String latitude = json_data.getString("latitude");

				ContentValues values = new ContentValues();
				values.put("id", mid);
				values.put("road_id", id);
				values.put("name", name);
				values.put("latitude", latitude);
				values.put("longitude", longitude);
				try {
					// Uniqueness is on the minor id alone, so a minor road already stored under
					// one road_id is skipped when it arrives under another. Example: "m1" loaded
					// under road "5" and then under road "7" stays linked to "5".
					database.insertOrThrow("minor_road", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}

	/**
	 * get array list of minor roads' names
	 * 
	 * @param id
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getMinorRoadNameArrayByRoadID(String id) {
		// Pairs with insertMinorRoadJSON: the id given there as the parent is the id to pass here.
		// Only names are returned, and they may repeat because name is not unique.
		ArrayList<String> minorRoads = new ArrayList<String>();
		database = getReadableDatabase();
		
		try {
			Cursor cur = database.rawQuery("SELECT * FROM minor_road"
					+ " WHERE road_id=?", new String[] { id });
			while (cur.moveToNext()) {
				minorRoads.add(cur.getString(cur.getColumnIndex("name")));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return (minorRoads);

	}

	/**
	 * insert json traffic
	 * 
	 * @param JSONString
	 * @param date
	 */
	public void insertTrafficJSON(String JSONString, String date) {
		Log.d(TAG, "insertTrafficJSON");
		// Each element needs major_road, minor_road, routing, longitude and latitude. The date
		// argument is stored as date_created, so deleteDataFrom("traffic", date) can later remove
		// exactly this batch.
		database = getWritableDatabase();
		
		try {
			JSONArray jArray = new JSONArray(JSONString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String major_road_name = json_data.getString("major_road");
				String minor_road_name = json_data.getString("minor_road");
				String routing = json_data.getString("routing");
				String longitude = json_data.getString("longitude");
				String latitude = json_data.getString("latitude");

				ContentValues values = new ContentValues();
				values.put("major_road_name", major_road_name);
				values.put("minor_road_name", minor_road_name);
				values.put("routing", routing);
				values.put("longitude", longitude);
				values.put("latitude", latitude);
				values.put("date_created", date);
				try {
					// traffic has no unique column, so this constraint handler is not reached by
					// repeated data; sending the same JSON twice stores each row twice.
					database.insertOrThrow("traffic", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}


	/**
	 * inserts JSON Event
	 * 
	 * @param JSONString
	 */
	public void insertEventJSON(String JSONString) {
		// Each element needs id, name, event_loc, start_date, end_date, longitude and latitude;
		// any missing key stops the remaining elements.
		database = getWritableDatabase();
		
		try {
			JSONArray jArray = new JSONArray(JSONString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String id = json_data.getString("id");
				String name = json_data.getString("name");
				String loc = json_data.getString("event_loc");
				String start = json_data.getString("start_date");
				String end = json_data.getString("end_date");
				String longitude = json_data.getString("longitude");
				String latitude = json_data.getString("latitude");

				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("name", name);
				values.put("event_loc", loc);
				values.put("start_date",start);
				values.put("end_date", end);
				values.put("latitude", latitude);
				values.put("longitude", longitude);
				try {
					// An event whose id already exists is skipped, so the stored row keeps its old
					// values instead of being refreshed.
					database.insertOrThrow("events", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}

	/**
	 * get all Event
	 * 
	 * @return ArrayList<Events>
	 */
	public ArrayList<Events> getAllEvents() {
		 // Only id and name are read from each row; the other event columns are not carried into
		 // the result.
		 ArrayList<Events> events = new ArrayList<Events>();
		database = getReadableDatabase();
		
		try {
			Cursor cur = database.rawQuery("SELECT * FROM events", null);
			while (cur.moveToNext()) {
				//create events object
				Events e=new Events();
				
				//append Event result to events object
				e.setId(cur.getString(cur.getColumnIndex("id")));
				// The event name goes into the road-name property, the same setter name MajorRoad
				// uses for its road name.
				e.setRoadName(cur.getString(cur.getColumnIndex("name")));
				events.add(e);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return(events);
	
	}

	
	/**
	 * get Event location (location of the last stored event)
	 * @param event
	 * @return String
	 */
	public String getEventLocation(String event) {
		String location = "";
		database = getReadableDatabase();
		
		try {
			// Without a WHERE clause the loop overwrites location on every row, so the result is
			// the event_loc of the last row the cursor yields, or the empty string for an empty
			// table.
			Cursor cur = database.rawQuery("SELECT event_loc FROM events", null);
			while (cur.moveToNext()) {
				location = cur.getString(cur.getColumnIndex("event_loc"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return(location);
	
	}

	
	/**
	 * get Event name by ID
	 * @param id
	 * @return String
	 */
	public String getEventName(String id) {
		// id is unique in events, so at most one name is found; the empty string means no match.
		String name = "";
		database = getReadableDatabase();
		
		try {
			Cursor cur = database.rawQuery("SELECT name FROM events WHERE id=?", new String[] { id });
			while (cur.moveToNext()) {
				name = cur.getString(cur.getColumnIndex("name"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return(name);
	
	}

	
	/**
	 * insert event roads json to db
	 * 
	 * @param id
	 * @param JSONString
	 */
	public void insertEventsRoadJSON(String id, String JSONString) {
		// Same flow as insertMinorRoadJSON but writes to events_road; the id argument becomes
		// road_id, which getRoadNameArrayByRoadID reads back.
		database = getWritableDatabase();
		
		try {
			JSONArray jArray = new JSONArray(JSONString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String mid = json_data.getString("id");
				String name = json_data.getString("name");
				String longitude = json_data.getString("longitude");
				String latitude = json_data.getString("latitude");

				ContentValues values = new ContentValues();
				values.put("id", mid);
				values.put("road_id", id);
				values.put("name", name);
				values.put("latitude", latitude);
				values.put("longitude", longitude);
				try {
					database.insertOrThrow("events_road", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}

	
	/**
	 * insert event
	 * @param id
	 * @param name
	 * @param location
	 * @param start_date
	 * @param end_date
	 * @param latitude
	 * @param longitude
	 */
	public void insertEvents(String id, String name, String location, String start_date, String end_date, String latitude, String longitude) {
		// Single-row form of insertEventJSON with the same columns.
		database = getWritableDatabase();
		
		try {
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("name", name);
				values.put("event_loc", location);
				values.put("start_date", start_date);
				values.put("end_date", end_date);
				values.put("latitude", latitude);
				values.put("longitude", longitude);
				try {
					// If the id already exists, the constraint exception is logged and the
					// existing row is left unchanged rather than replaced.
					database.insertOrThrow("events", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}

	/**
	 * get array list of roads' names
	 *
	 * @param id
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getRoadNameArrayByRoadID(String id) {
		// events_road counterpart of getMinorRoadNameArrayByRoadID: filters on road_id and returns
		// names only, possibly repeated.
		ArrayList<String> minorRoads = new ArrayList<String>();
		database = getReadableDatabase();

		try {
			Cursor cur = database.rawQuery("SELECT * FROM events_road"
					+ " WHERE road_id=?", new String[] { id });
			while (cur.moveToNext()) {
				minorRoads.add(cur.getString(cur.getColumnIndex("name")));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return (minorRoads);

	}

	/**
	 * insert json event traffic
	 * 
	 * @param JSONString
	 * @param date
	 */
	public void insertEventTrafficJSON(String JSONString, String date) {
		// Each element needs event_loc, road, routing, longitude and latitude. The date argument
		// is stored as date_created for removal through deleteDataFrom("events_traffic", date).
		database = getWritableDatabase();
		
		try {
			JSONArray jArray = new JSONArray(JSONString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				// The locals major_road_name and minor_road_name hold the event_loc and road
				// values and are written back under those same column names.
				String major_road_name = json_data.getString("event_loc");
				String minor_road_name = json_data.getString("road");
				String routing = json_data.getString("routing");
				String longitude = json_data.getString("longitude");
				String latitude = json_data.getString("latitude");

				ContentValues values = new ContentValues();
				values.put("event_loc", major_road_name);
				values.put("road", minor_road_name);
				values.put("routing", routing);
				values.put("longitude", longitude);
				values.put("latitude", latitude);
				values.put("date_created", date);
				try {
					database.insertOrThrow("events_traffic", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}


	/**
	 * insert advisory feed, skipping EB/WB routes
	 * 
	 * @param JSONString
	 * @param date
	 */
	public void insertAdvisoryJSON(String JSONString, String date) {
		// Each element needs ten keys, id through log_date, and the date argument fills
		// date_created; a duplicate advisory id is logged and skipped.
		database = getWritableDatabase();
		
		try {
			JSONArray jArray = new JSONArray(JSONString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String id = json_data.getString("id");
				String major_road_name = json_data
						.getString("major_road_name");
				String minor_road_name = json_data
						.getString("minor_road_name");
				String message = json_data.getString("message");
				String status = json_data.getString("status");
				String longitude = json_data.getString("longitude");
				String latitude = json_data.getString("latitude");
				String advisory_type = json_data.getString("advisory_type");
				String route = json_data.getString("route");
				String log_date = json_data.getString("log_date");

				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("major_road_name", major_road_name);
				values.put("minor_road_name", minor_road_name);
				values.put("message", message);
				values.put("status", status);
				values.put("longitude", longitude);
				values.put("latitude", latitude);
				values.put("advisory_type", advisory_type);
				values.put("route", route);
				values.put("log_date", log_date);
				values.put("date_created", date);
				try {
					// The comparison is exact and case-sensitive: "EB" and "WB" are skipped with a
					// debug log, while "eb" or "EB " would be inserted. The values built above are
					// discarded for skipped rows.
					if (!route.equals("EB") && !route.equals("WB")) {
						database.insertOrThrow("advisory", null, values);
					} else {
						Log.d(TAG, "route contains east or west");
					}
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}

	/**
	 * search active advisories by minor road name
	 * 
	 * @param road_name
	 * @param date
	 * @return ArrayList<Advisory>
	 */
	public ArrayList<Advisory> getAdvisoryByRoadName(String road_name,
			String date) {
		ArrayList<Advisory> advisory = new ArrayList<Advisory>();
		database = getReadableDatabase();
		
		try {
			// Keeps only rows with status 'a' and a route that is non-empty and neither EB nor WB;
			// a NULL route fails the comparisons and is excluded. log_date is sorted as text, so
			// newest-first holds only if the strings sort lexically, such as zero-padded
			// year-first forms.
			Cursor cur = database.rawQuery("SELECT * FROM advisory"
					+ " WHERE minor_road_name=?"
					+ " AND status='a' AND route <> '' AND (route <> 'EB' AND route <> 'WB') "
					+ " ORDER BY log_date DESC", new String[] { road_name });
			while (cur.moveToNext()) {
				Advisory ad = new Advisory();
				ad.setMessage(cur.getString(cur.getColumnIndex("message")));
				ad.setType(cur.getString(cur.getColumnIndex("advisory_type")));
				ad.setDate(cur.getString(cur.getColumnIndex("log_date")));
				advisory.add(ad);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();

		return (advisory);

	}

	/**
	 * get resolved advisory count
	 * 
	 * @return number of advisories with status 'c'
	 */
	public int getClearedAdvisoriesCount() {
		// Counts by loading every row with status 'c' and reading the cursor size. Example: three
		// rows with status 'c' and two with 'a' return 3.
		String countQuery = "SELECT  * FROM advisory"
				+ " WHERE status='c'";
		Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * deletes data from tables
	 * @param dbname
	 * @param del_date
	 */
	public void deleteDataFrom(String dbname, String del_date) {
		// dbname is concatenated into the SQL as a table name, so it must be a table that has both
		// date_created and _id: advisory, traffic, announcement or events_traffic. For other
		// tables the query throws, and nothing here catches it.
		database = getReadableDatabase();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> arr = new ArrayList<String>();
		// The matching _id values are collected first and the cursor is closed before any delete
		// runs, so rows are not removed while the cursor is still open over the same table.
		Cursor cur = database.rawQuery("SELECT * FROM " + dbname
				+ " WHERE date_created=?", new String[] { String.valueOf(del_date) });
		while (cur.moveToNext()) {
			arr.add(cur.getString(cur.getColumnIndex("date_created")));
			data.add(cur.getString(cur.getColumnIndex("_id")));
		}
		cur.close();
		// One delete per collected row. Example: matching rows with _id 4, 7 and 9 produce the
		// where clauses "_id=4", "_id=7" and "_id=9", in that order.
		for (int i = 0; i < data.size(); i++) {
			int index = Integer.parseInt(data.get(i));
			String where = "_id=" + index;
			database.delete(dbname, where, null);
		}
		database.close();
	}

	/**
	 * delete all records having a specific id
	 * 
	 * @param dbname
	 * @param id
	 */
	public void deleteRecordFromByID(String dbname, String id) {
		// Removes every row whose id column equals the value, which works for tables with an id
		// column, including misc, but not traffic or events_traffic. In tables where id is unique,
		// at most one row goes.
		database = getReadableDatabase();
		String where = "id=?";
		database.delete(dbname, where, new String[] { String.valueOf(id) });
		database.close();
	}

	/**
	 * delete traffic updates described by the selected major road name
	 * 
	 * @param name
	 */
	public void deleteTrafficUpdates(String name) {
		// Removes every traffic row for that major road, whatever its date_created, so all batches
		// for the road go at once.
		database = getReadableDatabase();
		// String.valueOf keeps a null name matching the text 'null' instead of throwing
		String where = "major_road_name=?";
		database.delete("traffic", where, new String[] { String.valueOf(name) });
		database.close();
	}

	/**
	 * updates advisory record
	 * 
	 * @param id
	 * @param major_road_name
	 * @param minor_road_name
	 * @param route
	 * @param advisory_type
	 * @param message
	 * @param status
	 * @param latitude
	 * @param longitude
	 * @param log_date
	 * @param date_created
	 */
	public void updateAdvisoryRecord(String id, String major_road_name,
			String minor_road_name, String route, String advisory_type,
			String message, String status, String latitude, String longitude,
			String log_date, String date_created) {

		// Rewrites every column of the matching rows, including id itself. If no row matches,
		// nothing is updated and nothing is inserted; storing a new advisory needs
		// insertAdvisoryRecord.
		database = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("major_road_name", major_road_name);
		values.put("minor_road_name", minor_road_name);
		values.put("message", message);
		values.put("status", status);
		values.put("longitude", longitude);
		values.put("latitude", latitude);
		values.put("advisory_type", advisory_type);
		values.put("route", route);
		values.put("log_date", log_date);
		values.put("date_created", date_created);

		try {
			// The id is parsed and concatenated: "12" becomes the clause id=12. A non-numeric id
			// throws NumberFormatException, which the general catch prints, leaving the table
			// unchanged.
			database.update("advisory", values,
					"id=" + Integer.parseInt(id),
					null);
		} catch (SQLiteConstraintException e) {
			Log.w(TAG, "@ db.insertOrThrow(): already exists...");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (database != null && database.isOpen()) {
			database.close();
		}

	}

	/**
	 * insert record to advisory
	 * 
	 * @param id
	 * @param major_road_name
	 * @param minor_road_name
	 * @param route
	 * @param advisory_type
	 * @param message
	 * @param status
	 * @param latitude
	 * @param longitude
	 * @param log_date
	 * @param date_created
	 */
	public void insertAdvisoryRecord(String id, String major_road_name,
			String minor_road_name, String route, String advisory_type,
			String message, String status, String latitude, String longitude,
			String log_date, String date_created) {

		// Unlike insertAdvisoryJSON, this applies no EB/WB route filter, so such rows are stored
		// but still excluded later by getAdvisoryByRoadName. An existing id is logged and skipped.
		database = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("major_road_name", major_road_name);
		values.put("minor_road_name", minor_road_name);
		values.put("message", message);
		values.put("status", status);
		values.put("longitude", longitude);
		values.put("latitude", latitude);
		values.put("advisory_type", advisory_type);
		values.put("route", route);
		values.put("log_date", log_date);
		values.put("date_created", date_created);

		try {
			database.insertOrThrow("advisory", null, values);
		} catch (SQLiteConstraintException e) {
			Log.w(TAG, "@ db.insertOrThrow(): already exists...");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (database != null && database.isOpen()) {
			database.close();
		}

	}

	
	/**
	 * insert record to advisory
	 * 
	 * @param id
	 * @param major_road_name
	 * @param minor_road_name
	 * @param route
	 * @param advisory_type
	 * @param message
	 * @param status
	 * @param latitude
	 * @param longitude
	 * @param log_date
	 * @param date_created
	 */
	public void insertEventsAdvisoryRecord(String id, String major_road_name,
			String minor_road_name, String route, String advisory_type,
			String message, String status, String latitude, String longitude,
			String log_date, String date_created) {

		// Writes the same advisory table with the same columns as insertAdvisoryRecord, so rows
		// stored through either method cannot be told apart afterwards.
		database = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("major_road_name", major_road_name);
		values.put("minor_road_name", minor_road_name);
		values.put("message", message);
		values.put("status", status);
		values.put("longitude", longitude);
		values.put("latitude", latitude);
		values.put("advisory_type", advisory_type);
		values.put("route", route);
		values.put("log_date", log_date);
		values.put("date_created", date_created);

		try {
			database.insertOrThrow("advisory", null, values);
		} catch (SQLiteConstraintException e) {
			Log.w(TAG, "@ db.insertOrThrow(): already exists...");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (database != null && database.isOpen()) {
			database.close();
		}

	}
	
	/**
	 * get all annoucements
	 * @return ArrayList<Announcement>
	 */
	public ArrayList<Announcement> getAllAnnoucement() {
		ArrayList<Announcement> arry = new ArrayList<Announcement>();
		Log.d(TAG, "getAllAnnoucement");
		database = getReadableDatabase();
		
		try {
			// creation_date is sorted as text in descending order, so the newest-first order
			// depends on how the dates are formatted.
			Cursor cur = database.rawQuery("SELECT * FROM announcement ORDER BY creation_date DESC", null);
			while (cur.moveToNext()) {
				// Uses the four-argument constructor, passing id, title, announcement text and
				// creation_date in that order.
				Announcement annoucement=new Announcement(cur.getString(cur.getColumnIndex("id")),
						cur.getString(cur.getColumnIndex("title")),
						cur.getString(cur.getColumnIndex("announcement")),
						cur.getString(cur.getColumnIndex("creation_date")));
				arry.add(annoucement);
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
	return(arry);
	}


	/**
	 * insert json annoucement
	 * 
	 * @param JSONString
	 * @param date
	 */
	public void insertAnnoucementJSON(String JSONString, String date) {
		// Each element needs id, title and creation_date; the announcement body is not read, so
		// the announcement column stays null until updateAnnoucement fills it.
		database = getWritableDatabase();
		
		try {
			JSONArray jsonArray = new JSONArray(JSONString);
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonData = jsonArray.getJSONObject(i);
				String id = jsonData.getString("id");
				String title = jsonData.getString("title");
				// The feed's creation_date drives display order, while the date argument goes into
				// date_created for deleteDataFrom.
				String date_created = jsonData.getString("creation_date");			
				
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("title", title);
				values.put("creation_date", date_created);
				values.put("date_created",date);
				
				try {
					database.insertOrThrow("announcement", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (JSONException e) {
			Log.e(TAG, "Error parsing data " + e.toString());
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}
	
	
	/**
	 * insert annoucement
	 * @param id
	 * @param title
	 * @param content
	 * @param date
	 */
	public void insertAnnouncement(String id,String title, String content, String date) {
		// The single date argument fills both creation_date and date_created, so the row sorts by,
		// and can be deleted by, the same value.
		database = getWritableDatabase();
		
		try {
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("title", title);
				values.put("announcement", content);
				values.put("creation_date", date);
				values.put("date_created", date);
				
				try {
					database.insertOrThrow("announcement", null, values);
				} catch (SQLiteConstraintException e) {
					Log.w(TAG, "@ db.insertOrThrow(): already exists...");
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (NullPointerException e) {
			Log.d(TAG, "Null Exception");
		}
	}

	
	
	/**
	 * Update annoucement
	 * 
	 * @param id
	 * @param announcement
	 */
	public void updateAnnoucement(String id, String announcement) {
		// Only the announcement text changes. The id must parse as an integer; otherwise the
		// NumberFormatException is printed and nothing is updated.
		database = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("announcement",announcement);
		

		try {
			database.update("announcement", values, "id=" + Integer.parseInt(id),null);
		} catch (SQLiteConstraintException e) {
			Log.w(TAG, "@ db.insertOrThrow(): already exists...");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (database != null && database.isOpen()) {
			database.close();
		}

	}

	
	/**
	 * get annoucement by id
	 * 
	 * @param id
	 * @return Announcement, or null if not found
	 */
	public Announcement getAnnoucementByID(String id) {
		// Opens the writable database even though it only reads; the method returns null when no
		// row has this id.
		database = getWritableDatabase();

		Announcement annoucement=null;
		
		try {
			Cursor cur = database.rawQuery("SELECT * FROM announcement WHERE id =? LIMIT 1", new String[] { id });
			while (cur.moveToNext()) {
				//get contents
				String title=cur.getString(cur.getColumnIndex("title"));
				String creation_date=cur.getString(cur.getColumnIndex("creation_date"));
				String content=cur.getString(cur.getColumnIndex("announcement"));
				
				//create Object
				annoucement=new Announcement(id, title, creation_date);
				// The three-argument constructor takes id, title and creation_date, and the body
				// is set separately through this setter.
				annoucement.setAnnoucement(content);
				
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (database != null && database.isOpen()) {
			database.close();
		}
		
		return (annoucement);

	}

	
	/**
	 * insert or update baseurl
	 * 
	 * @param baseurl
	 * @param action insert/update
	 */
	public void insertUpdateBaseURL(String baseurl,String action) {
		// Pass "insert" to add the first row. Any other action, including null because equals is
		// called on the literal, updates the row with id 1, which changes nothing while misc is
		// still empty.
		database = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("baseUrl",baseurl);

		try {
			// Inserting a URL that is already stored throws a constraint exception that is only
			// logged. A different URL adds a second row, while later updates still target id 1.
			if("insert".equals(action))
				database.insertOrThrow("misc", null, values);
			else
				database.update("misc", values,"id= 1",null);
		} catch (SQLiteConstraintException e) {
			Log.w(TAG, "@ db.insertOrThrow(): already exists...");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (database != null && database.isOpen()) {
			database.close();
		}

	}

	

	/**
	 * get base url
	 * 
	 * @return baseurl
	 */
	public String getBaseURL() {
		String url="";
		database = getReadableDatabase();
		
		try {
			// The loop keeps the baseUrl of the last row the cursor yields, and the empty string
			// means no URL has been stored; misc survives onUpgrade, so the value persists across
			// version changes.
			Cursor cur = database.rawQuery("SELECT baseUrl FROM misc", null);

			while (cur.moveToNext()) {
				url=cur.getString(cur.getColumnIndex("baseUrl"));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
		return(url);
	}

}
