/*
 * Replacement for the MMDA traffic server (not reachable here): a small HTTP server on 127.0.0.1
 * that answers every path the app requests under its base URL, computed from a data file
 * (roads, events, advisories, traffic, announcements) and the filters the URL carries.
 */
package trafficserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficServer implements HttpHandler {

	private static final String BASE_PATH = "/tc_api/";
	private static final String[] POINT = { "id", "name", "latitude", "longitude" };

	/** the served data: tests may change it between requests */
	public final JSONObject data;
	/** when set, every request is answered with a server error */
	public volatile boolean failing;
	/** the push registration ids received */
	public final List<String> registered = new ArrayList<String>();
	private final HttpServer server;

	public TrafficServer(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		Object answer = null;
		int code = 500;
		if (!failing && path.startsWith(BASE_PATH)) {
			try {
				answer = answer(path.substring(BASE_PATH.length()).split("/"), query(exchange.getRequestURI().getRawQuery()));
				code = answer == null ? 404 : 200;
			} catch (JSONException e) {
				answer = null;
			}
		}
		byte[] body = (answer == null ? "{\"error\":" + code + "}" : answer.toString()).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return query;
	}

	private synchronized Object answer(String[] p, Map<String, String> q) throws JSONException {
		String route = join(p);
		if (route.equals("api/majorRoads")) {
			return copyAll(data.getJSONArray("majorRoads"), "id", "name");
		} else if (p.length == 3 && p[0].equals("majorRoads") && p[2].equals("minorRoads")) {
			JSONObject road = find(data.getJSONArray("majorRoads"), p[1]);
			return road == null ? null : copyAll(road.getJSONArray("minorRoads"), POINT);
		} else if (p.length == 3 && p[0].equals("majorRoads") && p[2].equals("traffic")) {
			JSONObject road = find(data.getJSONArray("majorRoads"), p[1]);
			return road == null ? null : traffic(road, "minorRoads", "major_road", road.getString("name"), "minor_road");
		} else if (route.equals("apiv2/events")) {
			return copyAll(data.getJSONArray("events"), "id", "name", "event_loc", "start_date", "end_date", "latitude", "longitude");
		} else if (p.length == 4 && route.startsWith("apiv2/events/") && p[3].equals("roads")) {
			JSONObject event = find(data.getJSONArray("events"), p[2]);
			return event == null ? null : copyAll(event.getJSONArray("roads"), POINT);
		} else if (p.length == 3 && p[0].equals("events") && p[2].equals("traffic")) {
			JSONObject event = find(data.getJSONArray("events"), p[1]);
			return event == null ? null : traffic(event, "roads", "event_loc", event.getString("event_loc"), "road");
		} else if (route.equals("api/advisoriesWithDate")) {
			return advisories("a", 0, Integer.MAX_VALUE);
		} else if (route.equals("advisories")) {
			return advisories(q.get("status"), parse(q.get("offset"), 0), parse(q.get("limit"), Integer.MAX_VALUE));
		} else if (route.equals("api/listAdvisoriesAll")) {
			return roadsWithAdvisories();
		} else if (route.equals("apiv2/announcements")) {
			return copyAll(data.getJSONArray("announcements"), "id", "title", "creation_date");
		} else if (p.length == 3 && route.startsWith("apiv2/announcements/")) {
			return find(data.getJSONArray("announcements"), p[2]);
		} else if (route.equals("gcmApi/device") && q.containsKey("gcm_regid")) {
			registered.add(q.get("gcm_regid"));
			return new JSONObject().put("gcm_regid", q.get("gcm_regid"));
		}
		return null;
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(sb.length() == 0 ? "" : "/").append(part);
		}
		return sb.toString();
	}

	private static int parse(String value, int fallback) {
		return value == null ? fallback : Integer.parseInt(value);
	}

	private static JSONObject find(JSONArray items, String id) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(id)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray copyAll(JSONArray items, String... names) throws JSONException {
		JSONArray copies = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			copies.put(new JSONObject(items.getJSONObject(i), names));
		}
		return copies;
	}

	/** the routing of each of the owner's roads that has one, as the traffic rows of that owner */
	private JSONObject traffic(JSONObject owner, String roadsKey, String ownerKey, String ownerName, String roadKey)
			throws JSONException {
		JSONObject routing = data.getJSONObject("traffic");
		JSONArray rows = new JSONArray();
		JSONArray roads = owner.getJSONArray(roadsKey);
		for (int i = 0; i < roads.length(); i++) {
			JSONObject road = roads.getJSONObject(i);
			if (routing.has(road.getString("id"))) {
				rows.put(new JSONObject().put(ownerKey, ownerName).put(roadKey, road.getString("name"))
						.put("routing", routing.getJSONArray(road.getString("id")))
						.put("latitude", road.getString("latitude")).put("longitude", road.getString("longitude")));
			}
		}
		return new JSONObject().put("last_update", data.getString("lastUpdate")).put("traffic", rows);
	}

	/** advisories of the status (all without one), newest first, from offset, at most limit */
	private JSONObject advisories(String status, int offset, int limit) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("advisories");
		for (int i = 0; i < all.length(); i++) {
			if (status == null || status.equals(all.getJSONObject(i).getString("status"))) {
				found.add(all.getJSONObject(i));
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("log_date").compareTo(a.optString("log_date"));
			}
		});
		JSONArray page = new JSONArray();
		for (int i = offset; i < found.size() && i - offset < limit; i++) {
			page.put(found.get(i));
		}
		return new JSONObject().put("lastUpdate", data.getString("lastUpdate")).put("advisories", page);
	}

	/** every major road that has advisories, with their route and status grouped by advisory type */
	private JSONObject roadsWithAdvisories() throws JSONException {
		Map<String, Map<String, JSONArray>> roads = new LinkedHashMap<String, Map<String, JSONArray>>();
		JSONArray all = data.getJSONArray("advisories");
		for (int i = 0; i < all.length(); i++) {
			JSONObject advisory = all.getJSONObject(i);
			Map<String, JSONArray> types = roads.get(advisory.getString("major_road_name"));
			if (types == null) {
				types = new LinkedHashMap<String, JSONArray>();
				roads.put(advisory.getString("major_road_name"), types);
			}
			if (!types.containsKey(advisory.getString("advisory_type"))) {
				types.put(advisory.getString("advisory_type"), new JSONArray());
			}
			types.get(advisory.getString("advisory_type")).put(new JSONObject(advisory, new String[] { "id", "route", "status" }));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Map<String, JSONArray>> road : roads.entrySet()) {
			JSONArray types = new JSONArray();
			for (Map.Entry<String, JSONArray> type : road.getValue().entrySet()) {
				types.put(new JSONObject().put("type", type.getKey()).put("types", type.getValue()));
			}
			list.put(new JSONObject().put("name", road.getKey()).put("advisoryType", types));
		}
		return new JSONObject().put("lastUpdate", data.getString("lastUpdate")).put("roads", list);
	}
}
