package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in server's endpoints for the transit app's lines: the lines of a router and the
 * trips of one line. Both come from the "lines" of the router's stations in stubs/server/data.json:
 * a line's stops are the stations that list it, put in order by a nearest-neighbour walk from one
 * end of the line (one of its two stations farthest apart). Trip "0" runs in that order, trip "1"
 * back; the geometry is the stops' coordinates as an encoded polyline and the duration is the
 * length at 20 km/h, in minutes.
 */
final class LinesEndpoints {

    /** Station kinds in data.json, in the order the groups are listed, and their GTFS route types. */
    private static final List<String> KINDS = Arrays.asList("t", "m", "a", "r");
    private static final Map<String, String> TYPES = new LinkedHashMap<>();
    private static final Map<String, String> COLORS = new LinkedHashMap<>();

    static {
        TYPES.put("t", "0");
        TYPES.put("m", "1");
        TYPES.put("a", "3");
        TYPES.put("r", "11");
        COLORS.put("t", "C62828");
        COLORS.put("m", "1565C0");
        COLORS.put("a", "EF6C00");
        COLORS.put("r", "2E7D32");
    }

    private static final double SPEED_KMH = 20;

    static void register() {
        StubServer.register("www.transit-api.example/api/v2-lines-get.php/", LinesEndpoints::lines);
        StubServer.register("www.city-transit.example/api/lines-trips-get.php", LinesEndpoints::trips);
    }

    /** One group per agency and route type: {"agency_id","type","lines":[{"id","short_name","name","color"}]}. */
    private static void lines(HttpExchange exchange) throws IOException {
        String router = StubServer.fields(exchange).get("router");
        Map<String, List<JsonObject>> lines = linesOf(router);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (Map.Entry<String, List<JsonObject>> line : lines.entrySet()) {
            String kind = line.getKey().substring(0, 1);
            List<JsonObject> stops = line.getValue();
            JsonObject group = groups.get(kind);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("agency_id", agencyOf(router, kind));
                group.addProperty("type", TYPES.get(kind));
                group.add("lines", new JsonArray());
                groups.put(kind, group);
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", line.getKey());
            item.addProperty("short_name", line.getKey().substring(1));
            nameAndColour(item, line.getKey(), stops);
            group.getAsJsonArray("lines").add(item);
        }
        JsonArray data = new JsonArray();
        for (JsonObject group : groups.values()) {
            data.add(group);
        }
        StubServer.ok(exchange, data);
    }

    /** The line's two trips, or none for an unknown line. */
    private static void trips(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        String lineId = q.get("lineid");
        List<JsonObject> stops = linesOf(q.get("router")).get(lineId);
        JsonArray data = new JsonArray();
        if (stops != null) {
            for (int direction = 0; direction < 2; direction++) {
                List<JsonObject> ordered = new ArrayList<>(stops);
                if (direction == 1) {
                    Collections.reverse(ordered);
                }
                JsonObject trip = new JsonObject();
                trip.addProperty("id", lineId + "-" + direction);
                trip.addProperty("direction", String.valueOf(direction));
                trip.addProperty("name", name(ordered.get(0), ordered.get(ordered.size() - 1)));
                trip.addProperty("color", COLORS.get(lineId.substring(0, 1)));
                trip.addProperty("geometry", encode(ordered));
                trip.addProperty("duration", String.valueOf(Math.round(length(ordered) / SPEED_KMH * 60)));
                JsonArray tripStops = new JsonArray();
                for (JsonObject station : ordered) {
                    JsonObject stop = new JsonObject();
                    stop.addProperty("id", station.get("id").getAsInt());
                    stop.addProperty("name", station.get("name").getAsString());
                    stop.addProperty("latitude", station.get("lat").getAsString());
                    stop.addProperty("longitude", station.get("lng").getAsString());
                    tripStops.add(stop);
                }
                trip.add("stops", tripStops);
                data.add(trip);
            }
        }
        StubServer.ok(exchange, data);
    }

    /**
     * Gives a line its "name", its ends along the line, and its "color" (RRGGBB): the lines list and
     * the station details show a line alike.
     */
    static void nameAndColour(JsonObject item, String lineId, List<JsonObject> stops) {
        item.addProperty("name", name(stops.get(0), stops.get(stops.size() - 1)));
        item.addProperty("color", COLORS.get(lineId.substring(0, 1)));
    }

    /**
     * The router's lines by id (kind + name, e.g. "a104", "mM2"), grouped by kind in KINDS order
     * and by name (shorter first), each with its stations in order along the line.
     */
    static Map<String, List<JsonObject>> linesOf(String router) throws IOException {
        Map<String, List<JsonObject>> byLine = new TreeMap<>((x, y) -> {
            int kind = KINDS.indexOf(x.substring(0, 1)) - KINDS.indexOf(y.substring(0, 1));
            int length = x.length() - y.length();
            return kind != 0 ? kind : length != 0 ? length : x.compareTo(y);
        });
        for (JsonObject station : TransitEndpoints.stationsOf(router)) {
            for (Map.Entry<String, JsonElement> kind : station.getAsJsonObject("lines").entrySet()) {
                for (String name : kind.getValue().getAsString().split(",")) {
                    byLine.computeIfAbsent(kind.getKey() + name.trim(), k -> new ArrayList<>()).add(station);
                }
            }
        }
        for (Map.Entry<String, List<JsonObject>> line : byLine.entrySet()) {
            line.setValue(walk(line.getValue()));
        }
        return byLine;
    }

    /** From one of the two stations farthest apart, always on to the nearest one not yet visited. */
    private static List<JsonObject> walk(List<JsonObject> stations) {
        JsonObject start = stations.get(0);
        double farthest = -1;
        for (JsonObject a : stations) {
            for (JsonObject b : stations) {
                if (distance(a, b) > farthest) {
                    farthest = distance(a, b);
                    start = a;
                }
            }
        }
        List<JsonObject> left = new ArrayList<>(stations);
        List<JsonObject> ordered = new ArrayList<>();
        JsonObject at = start;
        while (at != null) {
            ordered.add(at);
            left.remove(at);
            JsonObject next = null;
            for (JsonObject candidate : left) {
                if (next == null || distance(at, candidate) < distance(at, next)) {
                    next = candidate;
                }
            }
            at = next;
        }
        return ordered;
    }

    /** Metro lines belong to the router's "metrorex" agency where it has one, the rest to its first agency. */
    private static String agencyOf(String router, String kind) throws IOException {
        JsonArray agencies = StubServer.data().getAsJsonObject("routers").getAsJsonObject(router).getAsJsonArray("agencies");
        if (kind.equals("m")) {
            for (JsonElement agency : agencies) {
                if (agency.getAsJsonObject().get("id").getAsString().equals("metrorex")) {
                    return "metrorex";
                }
            }
        }
        return agencies.get(0).getAsJsonObject().get("id").getAsString();
    }

    /** "From - To", or the one station's name for a line with one stop here. */
    private static String name(JsonObject from, JsonObject to) {
        return from == to ? from.get("name").getAsString() : from.get("name").getAsString() + " - " + to.get("name").getAsString();
    }

    private static double distance(JsonObject a, JsonObject b) {
        return StubServer.km(StubServer.at(a), StubServer.at(b));
    }

    /** In km. */
    private static double length(List<JsonObject> stops) {
        double km = 0;
        for (int i = 1; i < stops.size(); i++) {
            km += distance(stops.get(i - 1), stops.get(i));
        }
        return km;
    }

    /** The stops as an encoded polyline. */
    static String encode(List<JsonObject> stops) {
        List<double[]> path = new ArrayList<>();
        for (JsonObject stop : stops) {
            path.add(StubServer.at(stop));
        }
        return StubServer.encode(path);
    }
}
