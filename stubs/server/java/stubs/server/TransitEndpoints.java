package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's endpoints for the transit app (com.talnotix): the cities' metadata and
 * the stops inside the visible region of the map. Cities come from "routers" in
 * stubs/server/data.json, their stops from its "stations" (a router's "city" picks them).
 */
final class TransitEndpoints {

    static void register() {
        StubServer.register("www.transit-api.example/api/metadata-get.php", TransitEndpoints::metadata);
        StubServer.register("www.city-transit.example/api/stops-get.php", TransitEndpoints::stops);
    }

    /** {"data": {routerKey: Router}}; no status, as the app reads it. */
    private static void metadata(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        reply.add("data", StubServer.data().getAsJsonObject("routers"));
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    /** The router's stops with n >= lat >= s and w <= lng <= e. */
    private static void stops(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        double n = Double.parseDouble(q.get("n")), s = Double.parseDouble(q.get("s"));
        double e = Double.parseDouble(q.get("e")), w = Double.parseDouble(q.get("w"));
        JsonArray stops = new JsonArray();
        for (JsonObject station : stationsOf(q.get("router"))) {
            double lat = station.get("lat").getAsDouble(), lng = station.get("lng").getAsDouble();
            if (lat <= n && lat >= s && lng <= e && lng >= w) {
                stops.add(stop(station));
            }
        }
        StubServer.ok(exchange, stops);
    }

    /** The stations of the router's city. */
    static List<JsonObject> stationsOf(String router) throws IOException {
        String city = StubServer.data().getAsJsonObject("routers").getAsJsonObject(router).get("city").getAsString();
        List<JsonObject> inCity = new ArrayList<>();
        for (JsonElement station : StubServer.data().getAsJsonArray("stations")) {
            if (station.getAsJsonObject().get("city").getAsString().equals(city)) {
                inCity.add(station.getAsJsonObject());
            }
        }
        return inCity;
    }

    /** A station as the app reads it: type "0" tram, "1" metro, "2" other. */
    static JsonObject stop(JsonObject station) {
        JsonObject lines = station.getAsJsonObject("lines");
        JsonObject stop = new JsonObject();
        stop.addProperty("id", station.get("id").getAsString());
        stop.addProperty("name", station.get("name").getAsString());
        stop.addProperty("latitude", station.get("lat").getAsString());
        stop.addProperty("longitude", station.get("lng").getAsString());
        stop.addProperty("type", lines.has("m") ? "1" : lines.has("t") ? "0" : "2");
        return stop;
    }
}
