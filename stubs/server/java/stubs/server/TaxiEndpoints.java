package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in server's HTTP endpoints for the taxi module (com.talnotix.tutaxiintegration):
 * the city's taxi details, the client's registration, the assigned driver's profile, the price
 * of a taxi ride, and the logo and drivers' photos (one plain colour each); RouteEndpoints
 * reverse-geocodes the map's pin. Cities come from "routers" in stubs/server/data.json, the
 * company, tariff and drivers from its "taxi". The dispatch socket is TaxiDispatchSocket.
 */
final class TaxiEndpoints {

    static void register() {
        try {
            registerAll();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void registerAll() throws IOException {
        StubServer.register("service-one.example/api/city-details-get.php", TaxiEndpoints::cityDetails);
        StubServer.register("service-one.example/api/client-register.php", TaxiEndpoints::clientRegister);
        StubServer.register("service-one.example/api/selected-driver-get.php", TaxiEndpoints::driverProfile);
        StubServer.register("routing-host.example/api/route-taxi.php", TaxiEndpoints::routePrice);
        registerImage(taxi().get("logo").getAsString(), new Color(0xFFC107));
        for (JsonElement driver : taxi().getAsJsonArray("drivers")) {
            registerImage(driver.getAsJsonObject().get("photo").getAsString(), new Color(0x607D8B));
        }
        TaxiDispatchSocket.start();
    }

    static JsonObject taxi() throws IOException {
        return StubServer.data().getAsJsonObject("taxi");
    }

    /** POST lat, lng: the taxi settings of the nearest city within 30 km, as the one item of "data"; none farther out. */
    private static void cityDetails(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("lng"));
        JsonObject router = nearestRouter(lat, lng);
        if (distance(lat, lng, router.get("lat").getAsDouble(), router.get("lng").getAsDouble()) > 30000) {
            StubServer.ok(exchange, new JsonArray());
            return;
        }
        JsonObject city = new JsonObject();
        city.addProperty("country", "Romania");
        city.addProperty("phone_code", "+40");
        city.addProperty("currency", taxi().get("currency").getAsString());
        city.addProperty("city", router.get("name").getAsString());
        city.addProperty("radius", 30);
        city.addProperty("order_radius", 5);
        city.addProperty("lat", router.get("lat").getAsDouble());
        city.addProperty("lng", router.get("lng").getAsDouble());
        city.addProperty("wait_time", 15);
        city.addProperty("payment_methods", 1);
        city.addProperty("taxi_type", 1);
        city.addProperty("tel", "+40210000000");
        city.addProperty("time1", 3);
        city.addProperty("time2", 5);
        city.addProperty("time3", 7);
        city.addProperty("time4", 10);
        city.addProperty("tips", "0");
        city.addProperty("cancelNoDriver", "1");
        city.addProperty("sms", "0");
        city.addProperty("search_driver_time", 25);
        city.addProperty("switch_company_time", 35);
        city.addProperty("hideFields", "");
        city.addProperty("showPayInitialDistance", 0);
        city.addProperty("messageMaxCostPayInitialDistance", 0);
        city.addProperty("searching_time_base_company", taxi().get("searching_time").getAsInt());
        JsonArray data = new JsonArray();
        data.add(city);
        StubServer.ok(exchange, data);
    }

    /** GET name, surname, email, phone, udid: the client's token, made from its udid. */
    private static void clientRegister(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.addProperty("data", "token-" + q.get("udid"));
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    /** POST token, driverId: the driver's profile; an error without a token or for no such driver. */
    private static void driverProfile(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        JsonObject driver = driver(Integer.parseInt(q.get("driverId")));
        if (q.get("token") == null || q.get("token").isEmpty() || driver == null) {
            StubServer.reply(exchange, 200, "application/json", "{\"status\":\"error\"}");
            return;
        }
        JsonObject profile = new JsonObject();
        for (String key : new String[] {"indicative", "phone", "name", "surname", "rating", "registration_number", "photo"}) {
            profile.addProperty(key, driver.get(key).getAsString());
        }
        profile.addProperty("company", taxi().get("company").getAsString());
        StubServer.ok(exchange, profile);
    }

    /**
     * The company's offer for a ride of metres: its start fee plus its price per km, with the
     * drivers online in the city; order_url carries both points for the taxi screen.
     */
    static JsonObject offer(double[] from, double[] to, int metres, String city) throws IOException {
        JsonObject taxi = taxi();
        String currency = taxi.get("currency").getAsString();
        double costKm = taxi.get("cost_km").getAsDouble();
        double total = taxi.get("start_fee").getAsDouble() + costKm * metres / 1000.0;
        int online = 0;
        for (JsonElement driver : taxi.getAsJsonArray("drivers")) {
            online += driver.getAsJsonObject().get("city").getAsString().equals(city) ? 1 : 0;
        }
        JsonObject offer = new JsonObject();
        offer.addProperty("order_url", String.format(Locale.US,
                "http://taxi.transit-app.example/order?startLat=%s&startLng=%s&endLat=%s&endLng=%s", from[0], from[1], to[0], to[1]));
        offer.addProperty("logo", taxi.get("logo").getAsString());
        offer.addProperty("description", taxi.get("company").getAsString());
        offer.addProperty("cost_km", String.format(Locale.US, "%.2f %s", costKm, currency));
        offer.addProperty("cost_total", String.format(Locale.US, "%.2f %s", total, currency));
        offer.addProperty("online_drivers", online);
        return offer;
    }

    /**
     * GET router, from=lat,lng, to=lat,lng: one taxi itinerary over the straight distance, at
     * the tariff's start fee plus its price per km, with the city's drivers online.
     */
    private static void routePrice(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.fields(exchange);
        double[] from = point(q.get("from")), to = point(q.get("to"));
        int metres = (int) Math.round(distance(from[0], from[1], to[0], to[1]));
        String city = StubServer.data().getAsJsonObject("routers").getAsJsonObject(q.get("router")).get("city").getAsString();
        JsonObject offer = offer(from, to, metres, city);
        JsonObject metadata = new JsonObject();
        metadata.add("taxi", offer);
        JsonObject itinerary = new JsonObject();
        itinerary.addProperty("duration", (int) Math.round(metres / (taxi().get("speed_kmh").getAsDouble() / 3.6)));
        itinerary.addProperty("distance", metres);
        itinerary.add("metadata", metadata);
        StubServer.ok(exchange, itinerary);
    }

    /** A 64 x 64 PNG of one colour at the URL's host and path. */
    private static void registerImage(String url, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        StubServer.register(url.replaceFirst("^http://", ""), exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    static JsonObject driver(int id) throws IOException {
        for (JsonElement driver : taxi().getAsJsonArray("drivers")) {
            if (driver.getAsJsonObject().get("id").getAsInt() == id) {
                return driver.getAsJsonObject();
            }
        }
        return null;
    }

    /** The router whose centre is nearest to the point. */
    static JsonObject nearestRouter(double lat, double lng) throws IOException {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (Map.Entry<String, JsonElement> entry : StubServer.data().getAsJsonObject("routers").entrySet()) {
            JsonObject router = entry.getValue().getAsJsonObject();
            double d = distance(lat, lng, router.get("lat").getAsDouble(), router.get("lng").getAsDouble());
            if (d < best) {
                best = d;
                nearest = router;
            }
        }
        return nearest;
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        return 1000 * StubServer.km(new double[]{lat1, lng1}, new double[]{lat2, lng2});
    }
}
