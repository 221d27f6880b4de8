package stubs.server;

import static stubs.server.StubServer.at;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's endpoints for the older generation's map screens: site check, settings
 * XML, the stations of a city, routes computed from the posted points, a station's lines and the
 * ticket ping. Stations and lines come from stubs/server/data.json.
 */
final class OldAppEndpoints {

    static final String SITE = "transit-site.example";
    static final String STATIONS = "/ro/statii.php";
    static final String ROUTES = "/ro/calculeaza.php";

    private static final String SETTINGS = "<settings>"
            + "<main_computing_site>http://" + SITE + ROUTES + "</main_computing_site>"
            + "<main_stations_site>http://" + SITE + STATIONS + "?android=true</main_stations_site>"
            + "<block_app>false</block_app><announcement_active>false</announcement_active>"
            + "<announcement_text/><announcement_image/><update_announcement>false</update_announcement>"
            + "</settings>";

    /** Line kinds: key in "lines", request flag that allows it, step marker, colour. */
    private static final String[][] KINDS = {{"a", "ca", "bus", "#1565C0"}, {"r", "ca", "bus", "#1565C0"},
            {"t", "ct", "tram", "#C62828"}, {"m", "cm", "metro", "#6A1B9A"}};

    private static List<JsonObject> stations;

    static void register() {
        StubServer.register(SITE + "/ro/", e -> StubServer.reply(e, 200, "text/html", "<html><body>ok</body></html>"));
        StubServer.register("app-vendor.example/best_route_462/best_route_settings.xml",
                e -> StubServer.reply(e, 200, "text/xml", SETTINGS));
        StubServer.register(SITE + STATIONS, OldAppEndpoints::stations);
        StubServer.register(SITE + ROUTES, OldAppEndpoints::routes);
        StubServer.register("transit-info.example/s/", OldAppEndpoints::stationInfo);
        StubServer.register("www.transit-tickets.example/tickets.php", e -> StubServer.reply(e, 200, "text/plain", "ok"));
    }

    private static synchronized List<JsonObject> cityStations(String city) throws IOException {
        if (stations == null) {
            stations = new ArrayList<JsonObject>();
            for (JsonElement station : StubServer.data().getAsJsonArray("stations")) {
                stations.add(station.getAsJsonObject());
            }
        }
        List<JsonObject> inCity = new ArrayList<JsonObject>();
        for (JsonObject station : stations) {
            if (station.get("city").getAsString().equals(city)) {
                inCity.add(station);
            }
        }
        return inCity;
    }

    /** [{"nr_statii":"n"}, {"lat","lng","id","tip"}...] for city o. */
    private static void stations(HttpExchange exchange) throws IOException {
        List<JsonObject> list = cityStations(StubServer.fields(exchange).get("o"));
        JsonArray reply = new JsonArray();
        JsonObject header = new JsonObject();
        header.addProperty("nr_statii", String.valueOf(list.size()));
        reply.add(header);
        for (JsonObject station : list) {
            JsonObject item = new JsonObject();
            item.add("lat", station.get("lat"));
            item.add("lng", station.get("lng"));
            item.addProperty("id", station.get("id").getAsString());
            item.add("tip", station.get("type"));
            reply.add(item);
        }
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    /** {"nume", "linii"} of station id in city o; 404 for an unknown id. */
    private static void stationInfo(HttpExchange exchange) throws IOException {
        Map<String, String> fields = StubServer.fields(exchange);
        for (JsonObject station : cityStations(fields.get("o"))) {
            if (station.get("id").getAsString().equals(fields.get("id"))) {
                JsonObject reply = new JsonObject();
                reply.add("nume", station.get("name"));
                reply.add("linii", station.get("lines"));
                StubServer.reply(exchange, 200, "application/json", reply.toString());
                return;
            }
        }
        StubServer.reply(exchange, 404, "text/plain", "no station " + fields.get("id"));
    }

    /**
     * Routes between the stations nearest to the posted start and stop: a direct one, and one
     * that changes at the station nearest to the middle, each leg on a line of the kind the
     * request allows.
     */
    private static void routes(HttpExchange exchange) throws IOException {
        Map<String, String> fields = StubServer.fields(exchange);
        double[] start = {Double.parseDouble(fields.get("plat")), Double.parseDouble(fields.get("plng"))};
        double[] stop = {Double.parseDouble(fields.get("slat")), Double.parseDouble(fields.get("slng"))};
        List<JsonObject> list = cityStations(fields.get("o"));
        JsonObject first = nearest(list, start, null, null);
        JsonObject last = nearest(list, stop, null, null);
        JsonObject reply = new JsonObject();
        if (first == null || first == last) {
            reply.addProperty("status", "eroare");
            reply.addProperty("mesaj", "no route between these points");
            StubServer.reply(exchange, 200, "application/json", reply.toString());
            return;
        }
        double[] middle = {(lat(first) + lat(last)) / 2, (lng(first) + lng(last)) / 2};
        JsonObject change = nearest(list, middle, first, last);
        JsonArray routes = new JsonArray();
        routes.add(route(fields, start, stop, first, last));
        if (change != null) {
            routes.add(route(fields, start, stop, first, change, last));
        }
        reply.addProperty("status", "ok");
        reply.addProperty("nrt", String.valueOf(routes.size()));
        reply.addProperty("timp", "0.01");
        reply.add("trasee", routes);
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    private static JsonObject route(Map<String, String> fields, double[] start, double[] stop, JsonObject... stops) {
        boolean ro = "ro".equals(fields.get("lang"));
        StringBuilder steps = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        StringBuilder info = new StringBuilder();
        JsonArray elements = new JsonArray();
        double walkIn = StubServer.km(start, at(stops[0]));
        double walkOut = StubServer.km(at(stops[stops.length - 1]), stop);
        double ride = 0;
        step(steps, plain, "walk", String.format(Locale.US, ro ? "Mergeti %d m pana la %s" : "Walk %d m to %s",
                Math.round(walkIn * 1000), name(stops[0])));
        elements.add(element(stops[0], "#616161", false));
        for (int i = 1; i < stops.length; i++) {
            String[] line = line(stops[i - 1], fields);
            ride += StubServer.km(at(stops[i - 1]), at(stops[i]));
            step(steps, plain, line[0], line[1] + (ro ? " pana la " : " to ") + name(stops[i]));
            info.append(info.length() > 0 ? " -> " : "").append(line[1]);
            elements.add(element(stops[i], line[2], i < stops.length - 1));
        }
        step(steps, plain, "walk", String.format(Locale.US, ro ? "Mergeti %d m pana la destinatie"
                : "Walk %d m to your destination", Math.round(walkOut * 1000)));
        JsonObject route = new JsonObject();
        route.addProperty("culori", "");
        route.addProperty("distanta", String.format(Locale.US, "%.1f km", walkIn + ride + walkOut));
        route.addProperty("durata", Math.round((walkIn + walkOut) / 5 * 60 + ride / 20 * 60 + 5 * (stops.length - 2)) + " min");
        route.addProperty("indicatii", steps.toString());
        route.addProperty("indicatii_plain", plain.toString());
        route.addProperty("info", info.toString());
        route.addProperty("link", "");
        route.add("traseu", elements);
        return route;
    }

    /** The line a leg from the station takes, {marker kind, name, colour}: a kind the request allows, if any. */
    private static String[] line(JsonObject station, Map<String, String> fields) {
        JsonObject lines = station.getAsJsonObject("lines");
        String[] fallback = null;
        for (String[] kind : KINDS) {
            if (lines.has(kind[0])) {
                String[] line = {kind[2], lines.get(kind[0]).getAsString().split(", ")[0], kind[3]};
                if ("true".equals(fields.get(kind[1]))) {
                    return line;
                }
                if (fallback == null) {
                    fallback = line;
                }
            }
        }
        return fallback;
    }

    private static void step(StringBuilder steps, StringBuilder plain, String kind, String text) {
        steps.append("<div class=\"indicatie indic_").append(kind).append("\">").append(text).append("</div>");
        plain.append(plain.length() > 0 ? "; " : "").append(text);
    }

    private static JsonObject element(JsonObject station, String color, boolean change) {
        JsonObject element = new JsonObject();
        element.add("lat", station.get("lat"));
        element.add("lng", station.get("lng"));
        element.addProperty("id", station.get("id").getAsString());
        element.addProperty("culoare", color);
        element.addProperty("bp", String.valueOf(change));
        return element;
    }

    private static JsonObject nearest(List<JsonObject> list, double[] point, JsonObject not1, JsonObject not2) {
        JsonObject best = null;
        for (JsonObject station : list) {
            if (station != not1 && station != not2 && (best == null || StubServer.km(point, at(station)) < StubServer.km(point, at(best)))) {
                best = station;
            }
        }
        return best;
    }

    private static double lat(JsonObject station) {
        return station.get("lat").getAsDouble();
    }

    private static double lng(JsonObject station) {
        return station.get("lng").getAsDouble();
    }

    private static String name(JsonObject station) {
        return station.get("name").getAsString();
    }
}
