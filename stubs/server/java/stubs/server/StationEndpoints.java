package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's station endpoints for the transit app: one station's details (name, live
 * flag, its lines by route type with their next times) and the favourite stations by id. Both come
 * from "stations" in stubs/server/data.json; the live flag is that of the station's city's router.
 */
final class StationEndpoints {

    /** A station's line kinds in data.json and their GTFS route types. */
    private static final String[] KINDS = {"a", "r", "t", "m"};
    private static final int[] ROUTE_TYPES = {3, 11, 0, 1};

    static void register() {
        StubServer.register("www.transit-api.example/api/stops-details-get.php", StationEndpoints::details);
        StubServer.register("www.transit-api.example/api/stops-fav-get.php", StationEndpoints::favourites);
    }

    /** {"status":"ok","data":{"name","live","lines":{"<routeType>":[line]}}}, or "error" for an unknown id. */
    private static void details(HttpExchange exchange) throws IOException {
        JsonObject station = station(StubServer.fields(exchange).get("id"));
        JsonObject reply = new JsonObject();
        if (station == null) {
            reply.addProperty("status", "error");
            StubServer.reply(exchange, 200, "application/json", reply.toString());
            return;
        }
        String router = router(station);
        Map<String, List<JsonObject>> routerLines = LinesEndpoints.linesOf(router);
        JsonObject lines = new JsonObject();
        JsonObject kinds = station.getAsJsonObject("lines");
        for (int k = 0; k < KINDS.length; k++) {
            if (!kinds.has(KINDS[k])) {
                continue;
            }
            JsonArray ofType = new JsonArray();
            int n = 0;
            for (String shortName : kinds.get(KINDS[k]).getAsString().split(",\\s*")) {
                JsonObject line = new JsonObject();
                String id = KINDS[k] + shortName; // as LinesEndpoints names its lines
                line.addProperty("id", id);
                line.addProperty("shortname", shortName);
                LinesEndpoints.nameAndColour(line, id, routerLines.get(id));
                line.addProperty("color", "#" + line.get("color").getAsString()); // read as #RRGGBB here
                // The next departure: now plus a few minutes per line.
                line.addProperty("time", new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + (3 + 4 * n++) * 60000L)));
                ofType.add(line);
            }
            lines.add(Integer.toString(ROUTE_TYPES[k]), ofType);
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", station.get("name").getAsString());
        data.addProperty("live", StubServer.data().getAsJsonObject("routers").getAsJsonObject(router).get("live").getAsBoolean());
        data.add("lines", lines);
        reply.addProperty("status", "ok");
        reply.add("data", data);
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    /** {"status":"ok","data":[Station]} for the ids (comma-separated) that exist, in their order. */
    private static void favourites(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        JsonArray stops = new JsonArray();
        for (String id : q.get("ids").split(",")) {
            JsonObject station = station(id.trim());
            if (station != null) {
                stops.add(TransitEndpoints.stop(station));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", stops);
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    private static JsonObject station(String id) throws IOException {
        for (JsonElement station : StubServer.data().getAsJsonArray("stations")) {
            if (station.getAsJsonObject().get("id").getAsString().equals(id)) {
                return station.getAsJsonObject();
            }
        }
        return null;
    }

    /** The key of the router of the station's city. */
    private static String router(JsonObject station) throws IOException {
        for (Map.Entry<String, JsonElement> router : StubServer.data().getAsJsonObject("routers").entrySet()) {
            if (router.getValue().getAsJsonObject().get("city").getAsString().equals(station.get("city").getAsString())) {
                return router.getKey();
            }
        }
        return null;
    }
}
