package backend;

/*
 * Stand-in for the vehicle tracking backend server that the app calls at http://203.0.113.x/...
 * (login, app version, dashboard counts, vehicle lists and details, addresses, reports, playback
 * history, points of interest, relay commands and the geofence pages). Every answer is computed
 * from a JSON data file of users, vehicles with their drivers and track points, places and
 * geofences, in the format the app's parsers read. The app's plain-HTTP requests reach it as a
 * proxy: start() points the JVM proxy properties at it, so the requests carry absolute URIs and
 * it routes on their path only, whatever the host.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;
    // "2026-12-18 9:5", "2026-12-18+09:05:30", "2026-12-18"
    private static final Pattern DATE_TIME = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T+]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
    private static final Pattern RELATIVE = Pattern.compile("(\\d+)([smhd])");

    private final HttpServer server;
    private final JSONObject data;
    // "now" in the data file's relative point times
    private final long startTime = System.currentTimeMillis();

    /** One track point, times resolved. */
    private static class Point {
        long time;
        double lat, lng;
        int speed;
        boolean ignition, power;
    }

    private BackendServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Loads the data file, starts the server and routes the JVM's plain-HTTP requests to it. */
    public static BackendServer start(File dataFile) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
            BackendServer backend = new BackendServer(data);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
            System.setProperty("http.nonProxyHosts", "");
            return backend;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Backend stand-in cannot start on " + dataFile, e);
        }
    }

    /** The live data model: what the app sent is recorded here, and tests may change it. */
    public JSONObject data() {
        return data;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer backend = start(new File(args.length > 0 ? args[0] : "stubs/server/data.json"));
        System.out.println(backend.port());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int code = 200;
        String type = "application/json";
        String body;
        synchronized (data) {
            try {
                long now = System.currentTimeMillis();
                switch (path) {
                    case "/the_app/mob_login_new.php":
                        type = "text/html";
                        body = login(q);
                        break;
                    case "/app_apis/app_logout_action.php":
                        type = "text/html";
                        body = logout(q);
                        break;
                    case "/app_apis/getAppVersion.php":
                        type = "text/html";
                        body = appVersion(q);
                        break;
                    case "/livetracking/app_dashboard.php":
                        type = "text/html";
                        body = dashboard(q.get("userid"), now);
                        break;
                    case "/app_apis/getVeh.php":
                        body = vehicleList(q.get("user_id"), "All", null, true, now);
                        break;
                    case "/app_apis/getVeh_wo_location.php":
                        body = vehicleList(q.get("user_id"), q.get("listtype"), null, false, now);
                        break;
                    case "/app_apis/getVeh_search.php":
                        body = vehicleList(q.get("user_id"), "All", q.get("asset_name"), true, now);
                        break;
                    case "/app_apis/getVeh_detail.php":
                        body = vehicleDetail(q.get("asset_id"), now);
                        break;
                    case "/app_apis/getVeh_detail_extra.php":
                        body = vehicleDetailExtra(q.get("asset_id"), now);
                        break;
                    case "/list_vehicles.php":
                        body = listVehicles(q.get("userid"));
                        break;
                    case "/app_apis/getAddress.php":
                        type = "text/html";
                        body = nearestPlace(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
                        break;
                    case "/app_apis/travel_report.php":
                        body = travelReport(q);
                        break;
                    case "/app_apis/stoppage_report.php":
                        body = stoppageReport(q);
                        break;
                    case "/app_apis/distance_report_multiple_days.php":
                        body = distanceReport(q);
                        break;
                    case "/history_rpt_app_list.php":
                        type = "text/html";
                        body = history(q);
                        break;
                    case "/app_apis/poi_submit.php":
                        type = "text/html";
                        body = savePoi(q, now);
                        break;
                    case "/relay_api_test.php":
                        body = relay(q, now);
                        break;
                    case "/geo_list_android.php":
                        type = "text/html";
                        body = geofenceList(q.get("userid"), "");
                        break;
                    case "/creategeo_app.php":
                        type = "text/html";
                        body = createGeofence(q);
                        break;
                    case "/":
                        type = "text/html";
                        body = page("Vehicle Tracking", "<h3>Vehicle Tracking</h3>");
                        break;
                    default:
                        code = 404;
                        type = "text/html";
                        body = page("404 Not Found", "<h3>Not Found</h3><p>" + esc(path) + "</p>");
                }
            } catch (Exception e) {
                code = 500;
                type = "text/html";
                body = "error";
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- users and app ----

    private String login(Map<String, String> q) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.optString("username").equals(q.get("username"))
                    && user.optString("password").equals(q.get("password"))) {
                user.put("regID", value(q, "regID"));
                return user.optString("id") + "," + user.optString("organisation");
            }
        }
        return "error";
    }

    private String logout(Map<String, String> q) throws JSONException {
        JSONObject user = user(q.get("userid"));
        if (user == null) {
            return "error";
        }
        user.put("regID", "");
        return "success";
    }

    private String appVersion(Map<String, String> q) {
        int current = data.optJSONObject("app_versions").optInt(value(q, "appid"), 0);
        return Integer.parseInt(q.get("app_version_code")) < current ? "need_to_update" : "up_to_date";
    }

    private JSONObject user(String id) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- vehicles ----

    private List<JSONObject> vehicles(String userId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray vehicles = data.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject v = vehicles.getJSONObject(i);
            if (v.optString("user_id").equals(userId)) {
                list.add(v);
            }
        }
        return list;
    }

    private JSONObject vehicle(String id) throws JSONException {
        JSONArray vehicles = data.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            if (vehicles.getJSONObject(i).optString("id").equals(id)) {
                return vehicles.getJSONObject(i);
            }
        }
        return null;
    }

    private String dashboard(String userId, long now) throws JSONException {
        if (user(userId) == null) {
            return "error";
        }
        int moving = 0, halted = 0, idle = 0, nodata = 0;
        List<JSONObject> vehicles = vehicles(userId);
        for (JSONObject v : vehicles) {
            String status = status(points(v), now);
            if (status.equals("Moving")) {
                moving++;
            } else if (status.equals("Halted")) {
                halted++;
            } else if (status.equals("Idle")) {
                idle++;
            } else {
                nodata++;
            }
        }
        return moving + "," + halted + "," + idle + "," + nodata + "," + vehicles.size();
    }

    /** getVeh*: the count first, then one object per vehicle. */
    private String vehicleList(String userId, String listtype, String name, boolean withLocation, long now)
            throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject v : vehicles(userId)) {
            JSONObject row = vehicleJson(v, withLocation, now);
            boolean typeMatches = listtype == null || listtype.equals("All") || row.getString("status").equals(listtype);
            boolean nameMatches = name == null || v.optString("name").toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US));
            if (typeMatches && nameMatches) {
                rows.put(row);
            }
        }
        JSONArray answer = new JSONArray();
        answer.put(new JSONObject().put("vehicle_count", rows.length()));
        for (int i = 0; i < rows.length(); i++) {
            answer.put(rows.get(i));
        }
        return answer.toString();
    }

    private String vehicleDetail(String id, long now) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONObject v = vehicle(id);
        if (v != null) {
            answer.put(vehicleJson(v, true, now)
                    .put("driver_name", v.optString("driver_name"))
                    .put("driver_number", v.optString("driver_number")));
        }
        return answer.toString();
    }

    private String vehicleDetailExtra(String id, long now) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONObject v = vehicle(id);
        if (v != null) {
            List<Point> today = between(points(v), startOfDay(now), now);
            long[] durations = durations(today);
            answer.put(new JSONObject()
                    .put("odometer", km(v.optDouble("odometer", 0)))
                    .put("today_distance", km(distance(today)))
                    .put("move", duration(durations[0]))
                    .put("idle", duration(durations[1]))
                    .put("halt", duration(durations[2])));
        }
        return answer.toString();
    }

    private String listVehicles(String userId) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject v : vehicles(userId)) {
            answer.put(new JSONObject().put("id", v.getInt("id")).put("name", v.optString("name")));
        }
        return answer.toString();
    }

    private JSONObject vehicleJson(JSONObject v, boolean withLocation, long now) throws JSONException {
        List<Point> points = points(v);
        JSONObject row = new JSONObject()
                .put("asset_id", v.optString("id"))
                .put("asset_name", v.optString("name"))
                .put("asset_imei", v.optString("imei"));
        if (points.isEmpty()) {
            return row.put("last_location", "").put("dur", "").put("speed", "0")
                    .put("status", "No Data").put("status_dur", "No Data")
                    .put("ignition", "OFF").put("power", "OFF").put("angle", "0")
                    .put("latitude", "").put("longitude", "");
        }
        Point last = points.get(points.size() - 1);
        String status = status(points, now);
        long since = last.time;
        if (!status.equals("No Data")) {
            int i = points.size() - 1;
            while (i > 0 && pointStatus(points.get(i - 1)).equals(status)) {
                i--;
            }
            since = points.get(i).time;
        }
        return row.put("last_location", withLocation ? nearestPlace(last.lat, last.lng) : "Tap for address")
                .put("dur", format(last.time))
                .put("speed", String.valueOf(last.speed))
                .put("status", status)
                .put("status_dur", status + " " + duration(now - since))
                .put("ignition", last.ignition ? "ON" : "OFF")
                .put("power", last.power ? "ON" : "OFF")
                .put("angle", String.valueOf(Math.round(heading(points))))
                .put("latitude", String.valueOf(last.lat))
                .put("longitude", String.valueOf(last.lng));
    }

    private static String status(List<Point> points, long now) {
        if (points.isEmpty() || now - points.get(points.size() - 1).time >= DAY) {
            return "No Data";
        }
        return pointStatus(points.get(points.size() - 1));
    }

    private static String pointStatus(Point p) {
        return p.speed > 0 ? "Moving" : p.ignition ? "Idle" : "Halted";
    }

    /** Bearing in degrees of the last move between two different positions; 0 when it never moved. */
    private static double heading(List<Point> points) {
        for (int i = points.size() - 1; i > 0; i--) {
            Point a = points.get(i - 1), b = points.get(i);
            if (a.lat != b.lat || a.lng != b.lng) {
                double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat);
                double dl = Math.toRadians(b.lng - a.lng);
                double y = Math.sin(dl) * Math.cos(la2);
                double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dl);
                return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
            }
        }
        return 0;
    }

    // ---- places ----

    private String nearestPlace(double lat, double lng) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        String name = "";
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double d = haversine(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
            if (d < best) {
                best = d;
                name = place.optString("name");
            }
        }
        return name;
    }

    /** Distance in km. */
    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- reports ----

    private List<Point> reportPoints(Map<String, String> q) throws JSONException {
        JSONObject v = vehicle(q.get("assetid"));
        if (v == null) {
            return new ArrayList<>();
        }
        return between(points(v), requestTime(q.get("starttime"), false), requestTime(q.get("endtime"), true));
    }

    private String travelReport(Map<String, String> q) throws JSONException {
        JSONObject v = vehicle(q.get("assetid"));
        List<Point> points = reportPoints(q);
        long[] durations = durations(points);
        double km = distance(points);
        int max = 0;
        for (Point p : points) {
            max = Math.max(max, p.speed);
        }
        long avg = durations[0] > 0 ? Math.round(km / (durations[0] / 3600000.0)) : 0;
        return new JSONArray().put(new JSONObject()
                .put("odometer", km(v == null ? 0 : v.optDouble("odometer", 0)))
                .put("today_distance", km(km))
                .put("move", duration(durations[0]))
                .put("idle", duration(durations[1]))
                .put("halt", duration(durations[2]))
                .put("avg_speed", avg + " km/h")
                .put("max_speed", max + " km/h")).toString();
    }

    private String stoppageReport(Map<String, String> q) throws JSONException {
        List<Point> points = reportPoints(q);
        JSONArray answer = new JSONArray();
        long total = 0;
        for (long[] stop : stops(points, Long.parseLong(value(q, "hltlt")) * MINUTE)) {
            Point p = points.get((int) stop[0]);
            answer.put(new JSONObject()
                    .put("location", nearestPlace(p.lat, p.lng))
                    .put("start_date", format(p.time))
                    .put("end_date", format(stop[1]))
                    .put("duration", duration(stop[1] - p.time))
                    .put("latitude", String.valueOf(p.lat))
                    .put("longitude", String.valueOf(p.lng)));
            total += stop[1] - p.time;
        }
        int count = answer.length();
        return answer.put(count).put(duration(total)).toString();
    }

    /** Stops of at least minMs: {index of the first halted point, end time}; a stop ends at the next moving point. */
    private static List<long[]> stops(List<Point> points, long minMs) {
        List<long[]> stops = new ArrayList<>();
        int i = 0;
        while (i < points.size()) {
            if (points.get(i).speed > 0) {
                i++;
                continue;
            }
            int j = i;
            while (j + 1 < points.size() && points.get(j + 1).speed == 0) {
                j++;
            }
            long end = points.get(j + 1 < points.size() ? j + 1 : j).time;
            if (end - points.get(i).time >= minMs) {
                stops.add(new long[]{i, end});
            }
            i = j + 1;
        }
        return stops;
    }

    private String distanceReport(Map<String, String> q) throws JSONException {
        List<Point> points = reportPoints(q);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<List<Point>> days = new ArrayList<>();
        for (Point p : points) {
            if (days.isEmpty() || !day.format(new Date(p.time)).equals(day.format(new Date(lastOf(days.get(days.size() - 1)).time)))) {
                days.add(new ArrayList<Point>());
            }
            days.get(days.size() - 1).add(p);
        }
        String total = String.format(Locale.US, "%.2f", distance(points));
        JSONArray answer = new JSONArray();
        for (List<Point> d : days) {
            Point first = d.get(0), last = lastOf(d);
            answer.put(new JSONObject()
                    .put("start_time", format(first.time))
                    .put("end_time", format(last.time))
                    .put("start_location", nearestPlace(first.lat, first.lng))
                    .put("end_location", nearestPlace(last.lat, last.lng))
                    .put("distance", String.format(Locale.US, "%.2f", distance(d)))
                    .put("total_distance", total));
        }
        return answer.toString();
    }

    /** Playback: the points as one JSON line, "#####", a summary; speed is the limit, stoptime the stop minutes. */
    private String history(Map<String, String> q) throws JSONException {
        List<Point> points = reportPoints(q);
        if (points.isEmpty()) {
            return "No Record Found";
        }
        JSONArray rows = new JSONArray();
        int max = 0;
        for (Point p : points) {
            rows.put(new JSONObject()
                    .put("rawdate", format(p.time))
                    .put("latitude", p.lat)
                    .put("longitude", p.lng)
                    .put("speed", String.valueOf(p.speed))
                    .put("address", nearestPlace(p.lat, p.lng)));
            max = Math.max(max, p.speed);
        }
        JSONObject summary = new JSONObject()
                .put("total_points", points.size())
                .put("distance", km(distance(points)))
                .put("max_speed", max + " km/h")
                .put("stoppages", stops(points, Long.parseLong(value(q, "stoptime")) * MINUTE).size());
        return rows + "#####" + summary;
    }

    /** Milliseconds spent {moving, idle, halted}, each gap counted in the state of the point that starts it. */
    private static long[] durations(List<Point> points) {
        long[] d = new long[3];
        for (int i = 1; i < points.size(); i++) {
            String status = pointStatus(points.get(i - 1));
            d[status.equals("Moving") ? 0 : status.equals("Idle") ? 1 : 2] += points.get(i).time - points.get(i - 1).time;
        }
        return d;
    }

    private static double distance(List<Point> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            Point a = points.get(i - 1), b = points.get(i);
            km += haversine(a.lat, a.lng, b.lat, b.lng);
        }
        return km;
    }

    // ---- recorded input ----

    private String savePoi(Map<String, String> q, long now) throws JSONException {
        data.getJSONArray("pois").put(new JSONObject()
                .put("user_id", value(q, "user_id"))
                .put("vehicle_id", value(q, "vehicle_id"))
                .put("poi_name", value(q, "poi_name"))
                .put("lat", value(q, "lat"))
                .put("lng", value(q, "lng"))
                .put("radius", value(q, "radius"))
                .put("geo_descr", value(q, "geo_descr"))
                .put("time", format(now)));
        return "POI " + value(q, "poi_name") + " saved.";
    }

    private String relay(Map<String, String> q, long now) throws JSONException {
        data.getJSONArray("relay_commands").put(new JSONObject()
                .put("user_id", value(q, "user_id"))
                .put("asset_id", value(q, "asset_id"))
                .put("asset_imei", value(q, "asset_imei"))
                .put("command", value(q, "command"))
                .put("time", format(now)));
        return new JSONArray().put(new JSONObject()
                .put("message", "Command " + value(q, "command") + " sent to " + value(q, "asset_imei"))).toString();
    }

    private String geofenceList(String userId, String note) throws JSONException {
        StringBuilder rows = new StringBuilder();
        JSONArray geofences = data.getJSONArray("geofences");
        for (int i = 0; i < geofences.length(); i++) {
            JSONObject g = geofences.getJSONObject(i);
            if (g.optString("user_id").equals(userId)) {
                rows.append("<tr><td>").append(esc(g.optString("name"))).append("</td><td>")
                        .append(g.optString("lat")).append(", ").append(g.optString("lng")).append("</td><td>")
                        .append(g.optString("radius")).append(" m</td></tr>");
            }
        }
        return page("Geofences", note + "<h3>Geofences</h3><table><tr><th>Name</th><th>Centre</th><th>Radius</th></tr>"
                + rows + "</table>");
    }

    /** The form, or with a name the geofence it submitted, stored for the user, then their list. */
    private String createGeofence(Map<String, String> q) throws JSONException {
        String userId = value(q, "userid");
        if (!value(q, "name").isEmpty()) {
            data.getJSONArray("geofences").put(new JSONObject()
                    .put("user_id", userId)
                    .put("name", value(q, "name"))
                    .put("lat", value(q, "lat"))
                    .put("lng", value(q, "lng"))
                    .put("radius", value(q, "radius")));
            return geofenceList(userId, "<p>Geofence saved.</p>");
        }
        return page("Create Geofence", "<h3>Create Geofence</h3><form method=\"get\" action=\"/creategeo_app.php\">"
                + "<input type=\"hidden\" name=\"userid\" value=\"" + esc(userId) + "\">"
                + "<p>Name <input name=\"name\"></p><p>Latitude <input name=\"lat\"></p>"
                + "<p>Longitude <input name=\"lng\"></p><p>Radius (m) <input name=\"radius\"></p>"
                + "<p><input type=\"submit\" value=\"Save\"></p></form>");
    }

    // ---- helpers ----

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The vehicle's track points sorted by time; "time" is "yyyy-MM-dd HH:mm:ss" or "now", "now-15m", "now-2h", "now-3d", "now-1h30m". */
    private List<Point> points(JSONObject v) throws JSONException {
        List<Point> points = new ArrayList<>();
        JSONArray array = v.optJSONArray("points");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Point p = new Point();
            p.time = pointTime(o.getString("time"));
            p.lat = o.getDouble("lat");
            p.lng = o.getDouble("lng");
            p.speed = o.optInt("speed");
            p.ignition = o.optInt("ignition") == 1;
            p.power = o.optInt("power") == 1;
            points.add(p);
        }
        Collections.sort(points, new Comparator<Point>() {
            @Override
            public int compare(Point a, Point b) {
                return Long.compare(a.time, b.time);
            }
        });
        return points;
    }

    private long pointTime(String time) {
        if (!time.startsWith("now")) {
            return parseTime(time, false);
        }
        long t = startTime;
        Matcher m = RELATIVE.matcher(time);
        while (m.find()) {
            long unit = m.group(2).equals("d") ? DAY : m.group(2).equals("h") ? 60 * MINUTE
                    : m.group(2).equals("m") ? MINUTE : 1000;
            t -= Long.parseLong(m.group(1)) * unit;
        }
        return t;
    }

    /** A report bound as the app sends it ("2026-12-18+9%3A5", decoded with the query); an end without seconds takes its whole minute. */
    private static long requestTime(String value, boolean end) {
        if (value == null) {
            return end ? Long.MAX_VALUE : 0;
        }
        return parseTime(value, end);
    }

    private static long parseTime(String s, boolean end) {
        Matcher m = DATE_TIME.matcher(s);
        if (!m.find()) {
            return end ? Long.MAX_VALUE : 0;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        long t = c.getTimeInMillis();
        if (end) {
            t += m.group(4) == null ? DAY - 1 : m.group(6) == null ? MINUTE - 1 : 999;
        }
        return t;
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static List<Point> between(List<Point> points, long from, long to) {
        List<Point> list = new ArrayList<>();
        for (Point p : points) {
            if (p.time >= from && p.time <= to) {
                list.add(p);
            }
        }
        return list;
    }

    private static Point lastOf(List<Point> points) {
        return points.get(points.size() - 1);
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** "1d 2h 5m", "0h 15m". */
    private static String duration(long ms) {
        long minutes = ms / MINUTE;
        return (minutes >= 1440 ? minutes / 1440 + "d " : "") + (minutes % 1440) / 60 + "h " + minutes % 60 + "m";
    }

    private static String km(double km) {
        return String.format(Locale.US, "%.1f km", km);
    }

    private static String value(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    /** Query parameters, decoded leniently: a value that is not valid percent-encoding stays as sent. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
