/*
 * Builds and sends the app's HTTP requests to a traffic web service. Each static method appends a
 * fixed path to a shared base URL and passes the response to the caller's
 * AsyncHttpResponseHandler. setBaseURL picks that base from a value stored in the local database,
 * or falls back to the built-in apiv2 address, so it must run before the listing calls. Until then
 * USE_BASE_URL is empty and every request URL is just the relative path. Every call gets a fresh
 * client from getClient with the same retry and timeout settings; one method targets an external
 * page feed and one registers a push-messaging id by POST.
 */
package com.priletix.mmdatrafficnavigator.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.priletix.mmdatrafficnavigator.constants.Constants;
import com.priletix.mmdatrafficnavigator.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RestClientAPI implements Constants {

    private static final String TAG = "rest_client_api";

    private static final String DEFAULT_URL = "http://api.traffic-service.example/traffic_connect_dev/";
    /**
     * Holds whatever the database returns for the base URL; it is only read inside setBaseURL to
     * choose USE_BASE_URL.
     */
    private static String NEW_BASE_URL = "";
    /**
     * Resolves to DEFAULT_URL followed by apiv2/, the endpoint used when the database holds no
     * base URL.
     */
    private static final String OLD_BASE_URL = DEFAULT_URL + "apiv2/";
    /**
     * Prefix shared by every service call below; it is static, so one assignment in setBaseURL
     * serves all later requests.
     */
    private static String USE_BASE_URL = "";
    private static final String GCM_REGISTER = "gcmApi/device?";
    private static final  String ADVISORY_LISTING = "api/advisoriesWithDate";
    private static final  String ADVISORY_POST_LISTING = "api/listAdvisories";
    private static final  String ADVISORY_HISTORY_LISTING = "api/advisoriesWithDateAll";
    private static final  String ADVISORY_POST_HISTORY_LISTING = "api/listAdvisoriesAll";
    private static final  String TRAFFIC_LISTING = "traffic";
    private static final  String TRAFFIC_LISTING_MAJOR_ROAD = "majorRoads/";
    private static final  String TRAFFIC_LISTING_DATE = "traffic?lastUpdate=";
    private static final  String EVENTS_LISTING = "apiv2/events/";
    private static final  String MAJOR_ROAD_LISTING = "api/majorRoads";
    /**
     * Template whose {majorRoad} and {id} placeholders are filled in by minorRoadListing.
     */
    private static final  String MINOR_ROAD_LISTING = "{majorRoad}/{id}/minorRoads/";
    private static final String ANNOUCEMENT_LISTING = "apiv2/announcements/";

    /**
     * Created lazily by getInstance; the request methods are static and do not go through it.
     */
    private static  RestClientAPI instance;
    /**
     * Static, so each construction replaces the context held for the whole class.
     */
    static Context context;

    public RestClientAPI(Context ctx) {
        context = ctx;
    }

    /**
     * Creates the instance on the first call only; contexts passed on later calls are ignored.
     */
    public static RestClientAPI getInstance(Context ctx) {
        if (instance == null) {
            instance = new RestClientAPI(ctx);
        }
        return instance;
    }

    public static void setBaseURL(Context c) {
        // Opens the helper on the given context to read the stored base URL.
        DatabaseHelper db = new DatabaseHelper(c);
        NEW_BASE_URL = db.getBaseURL();
        // Fall back to the built-in endpoint when no base URL is stored
        if(TextUtils.isEmpty(NEW_BASE_URL)) {
            USE_BASE_URL = OLD_BASE_URL;
        } else {
            USE_BASE_URL = NEW_BASE_URL;
        }
        Log.d(TAG, "BASEURL: " + USE_BASE_URL);
    }

    public static AsyncHttpClient getHttpClient() {
        Log.v(TAG, "getHttpClient");
        // A new client is returned on every call, so settings applied for one request never carry
        // over to another.
        return new AsyncHttpClient();
    }

    public static AsyncHttpClient getClient()
    {
        AsyncHttpClient client = getHttpClient();
        // Allows up to 5 retries and a timeout of 60 * 1000 = 60000 milliseconds, i.e. 60 seconds.
        client.setMaxRetriesAndTimeout(5,60 * 1000);
        return client;
    }

    public static void advisoryListing(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        client.get(USE_BASE_URL + ADVISORY_LISTING, handler);
    }
    public static void advisoryPostListing(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        client.get(USE_BASE_URL + ADVISORY_POST_LISTING, handler);
    }
    public static void advisoryPostListingToday(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        // Same path as advisoryPostListing with /today appended, giving base +
        // api/listAdvisories/today.
        client.get(USE_BASE_URL + ADVISORY_POST_LISTING + "/today", handler);
    }
    public static void advisoryHistoryListing(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        client.get(USE_BASE_URL + ADVISORY_HISTORY_LISTING , handler);
    }
    public static void advisoryPostHistoryListing(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        client.get(USE_BASE_URL + ADVISORY_POST_HISTORY_LISTING , handler);
    }
    public static void trafficListing(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        String url = USE_BASE_URL + TRAFFIC_LISTING;
        Log.d(TAG, url);
        client.get(url, handler);
    }
    public static void trafficListingMajorRoad(AsyncHttpResponseHandler handler, String road_id){
        AsyncHttpClient client = getClient();
        // For road_id 7 the URL is base + majorRoads/7/traffic; road_id is inserted without
        // encoding.
        String url = USE_BASE_URL + TRAFFIC_LISTING_MAJOR_ROAD + road_id + "/traffic";
        Log.d(TAG, url);
        client.get(url, handler);
    }
    public static void trafficListingDate(AsyncHttpResponseHandler handler, String date){
        AsyncHttpClient client = getClient();
        // The date is appended as the lastUpdate query value without encoding, so it must already
        // be URL-ready.
        client.get(USE_BASE_URL + TRAFFIC_LISTING_DATE + date, handler);
    }
    public static void trafficListingDateTime(AsyncHttpResponseHandler handler, String dateTime){
        AsyncHttpClient client = getClient();
        // Builds the same URL as trafficListingDate; only the parameter name differs.
        client.get(USE_BASE_URL + TRAFFIC_LISTING_DATE + dateTime, handler);
    }
    public static void trafficListingMajorRoadDateTime
            (AsyncHttpResponseHandler handler, String road_id, String dateTime){
        AsyncHttpClient client = getClient();
        Log.i("Test", USE_BASE_URL  + TRAFFIC_LISTING_MAJOR_ROAD + road_id + "/traffic?lastUpdate=" + dateTime);
        // Combines the per-road path with the lastUpdate query, so road 7 and value X give base +
        // majorRoads/7/traffic?lastUpdate=X.
        client.get(USE_BASE_URL  + TRAFFIC_LISTING_MAJOR_ROAD + road_id + "/traffic?lastUpdate=" + dateTime
                , handler);
    }


    public static void eventsListing(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        client.get(USE_BASE_URL + EVENTS_LISTING, handler);
    }
    public static void eventsRoadListing(AsyncHttpResponseHandler handler, String id){
        AsyncHttpClient client = getClient();
        // EVENTS_LISTING ends in a slash, so id 4 yields base + apiv2/events/4/roads.
        client.get(USE_BASE_URL + EVENTS_LISTING + id + "/roads", handler);
    }
    public static void eventsTrafficListing(AsyncHttpResponseHandler handler, String id){
        AsyncHttpClient client = getClient();
        client.get(USE_BASE_URL + EVENTS_LISTING + id + "/traffic", handler);
    }
    public static void fbWallFeeds(String page_id, String token, AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        // Targets the external Graph feed of the given page instead of USE_BASE_URL.
        String uri = String.format("https://graph.facebook.com/v2.0/%s/feed", page_id);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fields", "link,type,from,message"));
        params.add(new BasicNameValuePair("limit", "50"));
        params.add(new BasicNameValuePair("access_token", token));
        // Joins the pairs as name=value separated by ampersands and percent-encodes them in UTF-8,
        // so the commas in the field list and any special characters in the token are escaped
        // before being appended after the question mark.
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        client.get(uri + "?" + paramString, handler);

    }
    public static void majorAdvisoryListing(String id, AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        // Extends the ADVISORY_LISTING path with road type and id, so id 12 gives base +
        // api/advisoriesWithDate/major_road/12.
        String url = USE_BASE_URL + "api/advisoriesWithDate/major_road/" + id;
        Log.d(TAG, url);
        client.get(url, handler);
    }

    public static void minorAdvisoryListing(String id, AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        String url = USE_BASE_URL + "api/advisoriesWithDate/minor_road/" + id;
        Log.d(TAG, url);
        client.get(url, handler);
    }
    public static void majorRoadListing(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        client.get(USE_BASE_URL + MAJOR_ROAD_LISTING, handler);
    }
    public static void minorRoadListing(String id, AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        // MAJOR_ROADS_ENDPOINT comes from Constants, so for id 3 the path becomes that endpoint
        // followed by /3/minorRoads/.
        client.get(USE_BASE_URL + MINOR_ROAD_LISTING.replace("{majorRoad}", MAJOR_ROADS_ENDPOINT).replace("{id}", id), handler);
    }
    public static void annoucementListing(AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        client.get(USE_BASE_URL + ANNOUCEMENT_LISTING, handler);
    }
    public static void annoucementContent(String id, AsyncHttpResponseHandler handler){
        AsyncHttpClient client = getClient();
        // Requests a single announcement by id, with content_type=json added as the query string.
        client.get(USE_BASE_URL + ANNOUCEMENT_LISTING + id + "?content_type=json", handler);
    }
    public static void registerGCM(String gcm_id, AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = getClient();
        RequestParams params = new RequestParams();
        params.put("gcm_regid", gcm_id);
        // The params object is concatenated into the URL after gcmApi/device? and is also passed
        // as the POST body.
        String url = USE_BASE_URL + GCM_REGISTER + params;
        Log.d(TAG, url);
        client.post(url,  params, handler);
    }
}
