package stubs.server;

import static stubs.server.StubServer.at;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's endpoints for the main screen's route search: suggestions for the typed
 * text, geocoding and reverse geocoding, and itineraries. All are computed from
 * stubs/server/data.json: its "stations" (with their lines), and its "route_search" key (a few
 * streets per city, and the agency that runs each kind of line in a router).
 */
final class RouteEndpoints {

    /** Kinds of line in the stations' "lines": a bus, r trolleybus, t tram, m metro. */
    private static final List<String> KINDS = Arrays.asList("a", "r", "t", "m");
    private static final String[] MODES = {"BUS", "TROLLEYBUS", "TRAM", "SUBWAY"};
    /** GTFS route types. */
    private static final String[] ROUTE_TYPES = {"3", "11", "0", "1"};
    private static final String[] COLORS = {"1565C0", "6A1B9A", "C62828", "F9A825"};
    private static final String[] TEXT_COLORS = {"FFFFFF", "FFFFFF", "FFFFFF", "212121"};
    /** km/h */
    private static final double[] SPEEDS = {20, 18, 18, 35};
    private static final double WALK_SPEED = 5, BIKE_SPEED = 15, TAXI_SPEED = 30;
    /** Seconds waited at each boarding. */
    private static final int WAIT = 180;
    private static final String WALK_COLOR = "757575";
    /** Roads are longer than the straight line. */
    private static final double DETOUR = 1.2;
    /** Reverse geocoding finds nothing farther than this from every station (km). */
    private static final double REVERSE_RADIUS = 3;

    static void register() {
        StubServer.register("www.transit-api.example/api/suggestions-get.php", RouteEndpoints::suggestions);
        StubServer.register("www.geo-service.example/api/nominatimGeocode", RouteEndpoints::geocode);
        StubServer.register("open.mapquestapi.com/nominatim/v1/reverse.php", RouteEndpoints::reverseGeocode);
        StubServer.register("www.transit-api.example/api/itineraries-get.php", RouteEndpoints::itineraries);
    }

    /**
     * {"status":"ok","data":{"suggestions":[{type,name,lat,lng}]}}: for blank input only "my
     * location" (type 1, no point); else the router's stations (type 4) and streets (type 6)
     * whose names hold the input.
     */
    private static void suggestions(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        String input = q.get("input").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        if (input.isEmpty()) {
            JsonObject mine = new JsonObject();
            mine.addProperty("type", 1);
            mine.addProperty("name", "en".equals(q.get("lang")) ? "My location" : "Locatia mea");
            list.add(mine);
        } else {
            for (JsonObject place : places(cityOf(q.get("router")))) {
                if (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(input)) {
                    JsonObject suggestion = new JsonObject();
                    suggestion.addProperty("type", place.has("lines") ? 4 : 6);
                    suggestion.addProperty("name", place.get("name").getAsString());
                    suggestion.addProperty("lat", place.get("lat").getAsString());
                    suggestion.addProperty("lng", place.get("lng").getAsString());
                    list.add(suggestion);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("suggestions", list);
        StubServer.ok(exchange, data);
    }

    /**
     * q = "text, City": the first station or street of that city whose name holds the text, as
     * [{lat, lon, display_name}]; [] when none does.
     */
    private static void geocode(HttpExchange exchange) throws IOException {
        String q = StubServer.fields(exchange).get("q");
        JsonArray found = new JsonArray();
        int comma = q == null ? -1 : q.lastIndexOf(',');
        if (comma >= 0) {
            String text = q.substring(0, comma).trim().toLowerCase(Locale.ROOT);
            String cityName = q.substring(comma + 1).trim();
            for (Map.Entry<String, JsonElement> router : routers().entrySet()) {
                JsonObject r = router.getValue().getAsJsonObject();
                if (!text.isEmpty() && r.get("name").getAsString().equalsIgnoreCase(cityName)) {
                    for (JsonObject place : places(r.get("city").getAsString())) {
                        if (found.size() == 0 && place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                            JsonObject result = new JsonObject();
                            result.addProperty("lat", place.get("lat").getAsString());
                            result.addProperty("lon", place.get("lng").getAsString());
                            result.addProperty("display_name", place.get("name").getAsString() + ", " + r.get("name").getAsString() + ", Romania");
                            found.add(result);
                        }
                    }
                }
            }
        }
        StubServer.reply(exchange, 200, "application/json", found.toString());
    }

    /**
     * The nearest station (within REVERSE_RADIUS) as {lat, lon, display_name, address{road}};
     * else nominatim's {"error"}.
     */
    private static void reverseGeocode(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        double[] point = {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
        JsonObject nearest = null;
        for (JsonElement station : StubServer.data().getAsJsonArray("stations")) {
            if (nearest == null || StubServer.km(point, at(station.getAsJsonObject())) < StubServer.km(point, at(nearest))) {
                nearest = station.getAsJsonObject();
            }
        }
        JsonObject reply = new JsonObject();
        // Only the stations in data.json count here, and only within REVERSE_RADIUS km of the
        // point; the nearest station's name is returned as the road. Nominatim's reverse lookup
        // instead takes the address from map data around the point, so real roads, buildings and
        // places far from any station still get an address there.
        if (nearest == null || StubServer.km(point, at(nearest)) > REVERSE_RADIUS) {
            reply.addProperty("error", "Unable to geocode");
        } else {
            String city = "";
            for (Map.Entry<String, JsonElement> router : routers().entrySet()) {
                if (router.getValue().getAsJsonObject().get("city").getAsString().equals(nearest.get("city").getAsString())) {
                    city = router.getValue().getAsJsonObject().get("name").getAsString();
                }
            }
            String road = nearest.get("name").getAsString();
            reply.addProperty("lat", nearest.get("lat").getAsString());
            reply.addProperty("lon", nearest.get("lng").getAsString());
            reply.addProperty("display_name", road + ", " + city + ", Romania");
            // This stub's address holds only road and city; Nominatim's address object also lists
            // parts such as the country and country code where its data has them, and its reply
            // carries more top-level fields than lat, lon and display_name.
            JsonObject address = new JsonObject();
            address.addProperty("road", road);
            address.addProperty("city", city);
            reply.add("address", address);
        }
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    /** One ride: from a station to another on one line ("kind:name"). */
    private static final class Ride {
        final JsonObject from, to;
        final String line;

        Ride(JsonObject from, String line, JsonObject to) {
            this.from = from;
            this.line = line;
            this.to = to;
        }
    }

    /**
     * {"status":"ok","data":{"itineraries":[...]}}: walk to a station within maxWalk km of the
     * start, ride one line (or two, changing at a station out of walking reach of the end) to a
     * station within maxWalk km of the end, each ride ending nearer the end, walk on. Lines of
     * bannedAgencies are left out; routeType "2" (direct) puts fewer transfers first, else the
     * fastest come first; numRoutes of them, then one by bike and one by taxi where the router
     * has them. Legs start at time. No station near either end gives no itineraries.
     */
    private static void itineraries(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        String routerKey = q.get("router");
        JsonObject router = routers().getAsJsonObject(routerKey);
        double[] from = point(q.get("from")), to = point(q.get("to"));
        double maxWalk = number(q.get("maxWalk"), 2);
        int numRoutes = (int) number(q.get("numRoutes"), 3);
        boolean direct = "2".equals(q.get("routeType"));
        Set<String> banned = new HashSet<>(Arrays.asList(String.valueOf(q.get("bannedAgencies")).split(",")));
        int start = seconds(q.get("time"));

        JsonArray list = new JsonArray();
        List<JsonObject> stations = router == null ? new ArrayList<JsonObject>() : TransitEndpoints.stationsOf(routerKey);
        List<JsonObject> nearFrom = near(stations, from, maxWalk), nearTo = near(stations, to, maxWalk);
        if (!nearFrom.isEmpty() && !nearTo.isEmpty()) {
            JsonObject agencies = StubServer.data().getAsJsonObject("route_search").getAsJsonObject("agencies").getAsJsonObject(routerKey);
            // The fastest plan for each direct line, and for each boarding, change and alighting.
            Map<String, JsonObject> plans = new LinkedHashMap<>();
            for (JsonObject a : nearFrom) {
                for (String first : lines(a, agencies, banned)) {
                    for (JsonObject b : stations) {
                        if (b == a || !lines(b, agencies, banned).contains(first) || StubServer.km(at(b), to) >= StubServer.km(at(a), to)) {
                            continue;
                        }
                        Ride ride = new Ride(a, first, b);
                        if (nearTo.contains(b)) {
                            keepFaster(plans, first, plan(from, to, start, ride));
                            continue;
                        }
                        for (String second : lines(b, agencies, banned)) {
                            for (JsonObject c : nearTo) {
                                if (c != b && !second.equals(first) && lines(c, agencies, banned).contains(second)
                                        && StubServer.km(at(c), to) < StubServer.km(at(b), to)) {
                                    keepFaster(plans, a.get("id") + ">" + b.get("id") + ">" + c.get("id"),
                                            plan(from, to, start, ride, new Ride(b, second, c)));
                                }
                            }
                        }
                    }
                }
            }
            List<JsonObject> sorted = new ArrayList<>(plans.values());
            Comparator<JsonObject> fastest = Comparator.comparingInt(p -> p.get("duration").getAsInt());
            sorted.sort(direct ? Comparator.<JsonObject>comparingInt(p -> p.get("transfers").getAsInt()).thenComparing(fastest) : fastest);
            for (int i = 0; i < sorted.size() && i < numRoutes; i++) {
                list.add(sorted.get(i));
            }
            boolean english = "en".equals(q.get("lang"));
            if ("true".equals(q.get("bike")) && "1".equals(router.get("bike").getAsString())) {
                list.add(bike(from, to, start, nearFrom, english));
            }
            if ("true".equals(q.get("taxi")) && "1".equals(router.get("taxi").getAsString())) {
                list.add(taxi(from, to, start, router.get("city").getAsString()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("itineraries", list);
        StubServer.ok(exchange, data);
    }

    private static void keepFaster(Map<String, JsonObject> plans, String key, JsonObject plan) {
        if (!plans.containsKey(key) || plans.get(key).get("duration").getAsInt() > plan.get("duration").getAsInt()) {
            plans.put(key, plan);
        }
    }

    /** Walk, the rides, walk. */
    private static JsonObject plan(double[] from, double[] to, int start, Ride... rides) throws IOException {
        JsonArray legs = new JsonArray();
        int time = start;
        JsonObject walk = walk(from, stop(0, "Start", from), stop(rides[0].from), time);
        legs.add(walk);
        time += walk.get("duration").getAsInt();
        for (Ride ride : rides) {
            time += WAIT;
            JsonObject leg = ride(ride, time);
            legs.add(leg);
            time += leg.get("duration").getAsInt();
        }
        walk = walk(at(rides[rides.length - 1].to), stop(rides[rides.length - 1].to), stop(0, "Destination", to), time);
        legs.add(walk);
        time += walk.get("duration").getAsInt();
        return itinerary(legs, time - start, rides.length - 1, null);
    }

    private static JsonObject walk(double[] from, JsonObject fromStop, JsonObject toStop, int time) {
        double[] to = {toStop.get("latitude").getAsDouble(), toStop.get("longitude").getAsDouble()};
        JsonObject leg = leg("WALK", "", "", WALK_COLOR, "FFFFFF", Arrays.asList(from, to), WALK_SPEED, time);
        leg.add("from", fromStop);
        leg.add("to", toStop);
        return leg;
    }

    /** A ride through the stations of its line that lie between its ends. */
    private static JsonObject ride(Ride ride, int time) throws IOException {
        final double[] start = at(ride.from), end = at(ride.to);
        double span = StubServer.km(start, end);
        List<JsonObject> between = new ArrayList<>();
        String city = ride.from.get("city").getAsString();
        for (JsonElement element : StubServer.data().getAsJsonArray("stations")) {
            JsonObject s = element.getAsJsonObject();
            if (s != ride.from && s != ride.to && s.get("city").getAsString().equals(city) && names(s).contains(ride.line)
                    && StubServer.km(start, at(s)) < span && StubServer.km(at(s), end) < span) {
                between.add(s);
            }
        }
        between.sort(Comparator.comparingDouble(s -> StubServer.km(start, at(s))));
        List<double[]> path = new ArrayList<>();
        path.add(start);
        JsonArray intermediate = new JsonArray();
        for (JsonObject s : between) {
            path.add(at(s));
            intermediate.add(stop(s));
        }
        path.add(end);
        int kind = KINDS.indexOf(ride.line.substring(0, 1));
        JsonObject leg = leg(MODES[kind], ride.line.substring(2), ROUTE_TYPES[kind], COLORS[kind], TEXT_COLORS[kind], path, SPEEDS[kind], time);
        leg.add("from", stop(ride.from));
        leg.add("to", stop(ride.to));
        leg.add("intermediateStops", intermediate);
        return leg;
    }

    /** A bike from the start to the end; the nearest station is the nearest dock. */
    private static JsonObject bike(double[] from, double[] to, int start, List<JsonObject> nearFrom, boolean english) {
        JsonObject leg = leg("BIKE", "", "", "2E7D32", "FFFFFF", Arrays.asList(from, to), BIKE_SPEED, start);
        leg.add("from", stop(0, "Start", from));
        leg.add("to", stop(0, "Destination", to));
        int docks = 0;
        for (JsonObject s : nearFrom) {
            docks += StubServer.km(from, at(s)) <= 1 ? 1 : 0;
        }
        JsonObject bike = new JsonObject();
        bike.addProperty("book_url", "http://bike.transit-app.example/book?lat=" + from[0] + "&lng=" + from[1]);
        bike.addProperty("logo", "http://bike.transit-app.example/logo.png");
        bike.addProperty("description", english ? "City bikes, left at any dock" : "Biciclete urbane, lasate la orice statie");
        bike.addProperty("cost_h", "2 lei/h");
        JsonObject nearest = nearFrom.get(0);
        bike.addProperty("nearest_bike", nearest.get("name").getAsString() + ", " + Math.round(StubServer.km(from, at(nearest)) * 1000) + " m");
        bike.addProperty("available_bikes", docks * 5);
        JsonObject metadata = new JsonObject();
        metadata.add("bike", bike);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        return itinerary(legs, leg.get("duration").getAsInt(), -1, metadata);
    }

    /** A taxi from the start to the end, at the taxi company's offer. */
    private static JsonObject taxi(double[] from, double[] to, int start, String city) throws IOException {
        JsonObject leg = leg("TAXI", "", "", "FFB300", "212121", Arrays.asList(from, to), TAXI_SPEED, start);
        leg.add("from", stop(0, "Start", from));
        leg.add("to", stop(0, "Destination", to));
        JsonObject taxi = TaxiEndpoints.offer(from, to, leg.get("distance").getAsInt(), city);
        JsonObject metadata = new JsonObject();
        metadata.add("taxi", taxi);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        return itinerary(legs, leg.get("duration").getAsInt(), -1, metadata);
    }

    private static JsonObject leg(String mode, String route, String routeType, String color, String textColor,
                                  List<double[]> path, double speed, int time) {
        double length = 0;
        for (int i = 1; i < path.size(); i++) {
            length += StubServer.km(path.get(i - 1), path.get(i));
        }
        int distance = (int) Math.round(length * DETOUR * 1000);
        JsonObject leg = new JsonObject();
        leg.addProperty("mode", mode);
        leg.addProperty("route", route);
        leg.addProperty("routeType", routeType);
        leg.addProperty("routeColor", color);
        leg.addProperty("routeTextColor", textColor);
        leg.addProperty("geometry", StubServer.encode(path));
        leg.addProperty("duration", (int) Math.round(distance / (speed / 3.6)));
        leg.addProperty("distance", distance);
        leg.addProperty("startTime", String.format(Locale.US, "%d:%02d", time / 60 / 60 % 24, time / 60 % 60));
        leg.add("intermediateStops", new JsonArray());
        return leg;
    }

    private static JsonObject itinerary(JsonArray legs, int duration, int transfers, JsonObject metadata) {
        int distance = 0, walkDistance = 0;
        for (JsonElement element : legs) {
            JsonObject leg = element.getAsJsonObject();
            distance += leg.get("distance").getAsInt();
            walkDistance += "WALK".equals(leg.get("mode").getAsString()) ? leg.get("distance").getAsInt() : 0;
        }
        JsonObject itinerary = new JsonObject();
        itinerary.addProperty("duration", duration);
        itinerary.addProperty("distance", distance);
        itinerary.addProperty("walkDistance", walkDistance);
        itinerary.addProperty("transfers", transfers);
        itinerary.add("legs", legs);
        itinerary.add("metadata", metadata == null ? new JsonObject() : metadata);
        return itinerary;
    }
    /** The station's lines ("kind:name") whose agency is not banned. */
    private static List<String> lines(JsonObject station, JsonObject agencies, Set<String> banned) {
        List<String> lines = new ArrayList<>();
        for (String line : names(station)) {
            String kind = line.substring(0, 1);
            if (agencies == null || !agencies.has(kind) || !banned.contains(agencies.get(kind).getAsString())) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static List<String> names(JsonObject station) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, JsonElement> kind : station.getAsJsonObject("lines").entrySet()) {
            for (String name : kind.getValue().getAsString().split(",")) {
                lines.add(kind.getKey() + ":" + name.trim());
            }
        }
        return lines;
    }

    /** Stations within km of the point, nearest first. */
    private static List<JsonObject> near(List<JsonObject> stations, final double[] point, double km) {
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject s : stations) {
            if (StubServer.km(point, at(s)) <= km) {
                near.add(s);
            }
        }
        near.sort(Comparator.comparingDouble(s -> StubServer.km(point, at(s))));
        return near;
    }

    /** The city's stations, then its streets. */
    private static List<JsonObject> places(String city) throws IOException {
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement station : StubServer.data().getAsJsonArray("stations")) {
            places.add(station.getAsJsonObject());
        }
        for (JsonElement street : StubServer.data().getAsJsonObject("route_search").getAsJsonArray("streets")) {
            places.add(street.getAsJsonObject());
        }
        places.removeIf(p -> !p.get("city").getAsString().equals(city));
        return places;
    }

    private static String cityOf(String router) throws IOException {
        JsonObject r = routers().getAsJsonObject(router);
        return r == null ? "" : r.get("city").getAsString();
    }

    private static JsonObject routers() throws IOException {
        return StubServer.data().getAsJsonObject("routers");
    }

    private static JsonObject stop(JsonObject station) {
        return stop(station.get("id").getAsInt(), station.get("name").getAsString(), at(station));
    }

    private static JsonObject stop(int id, String name, double[] point) {
        JsonObject stop = new JsonObject();
        stop.addProperty("id", id);
        stop.addProperty("name", name);
        stop.addProperty("latitude", String.valueOf(point[0]));
        stop.addProperty("longitude", String.valueOf(point[1]));
        return stop;
    }

    /** "lat,lng" */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double number(String text, double otherwise) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    /** "H:M" as seconds after midnight; now when absent. */
    private static int seconds(String time) {
        try {
            String[] parts = time.split(":");
            return (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60;
        } catch (RuntimeException e) {
            Calendar now = Calendar.getInstance();
            return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60;
        }
    }
}
