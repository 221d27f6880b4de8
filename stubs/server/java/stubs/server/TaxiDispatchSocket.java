package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the taxi dispatch server: a WebSocket on 127.0.0.1:8080 (stubs/hosts maps
 * dispatch.taxi.example there), one JSON object per text frame. For each connection it
 * - answers the init (type 0) with an ack and no open orders;
 * - accepts an order (type 2) with a new id, and ASSIGN_MS later assigns the order's city's
 *   driver (type 12, with the minutes the driver needs from where it is to the pick-up at the
 *   tariff's speed), or tells that there is none (type 11); a new order replaces the open one;
 * - once the client accepts the driver (type 7), sends the driver's position STEPS times,
 *   every STEP_MS, moving in equal steps from its place to the pick-up, then the driver's buzz
 *   (type 15) and the pick-up (type 29);
 * - drops what it has still to send when the client cancels (types 9 and 28) or goes.
 * A dispatcher that commands drivers is not rebuilt: send() stands for one, and sends any frame
 * to the client that connected last.
 *
 * Like StubServer it runs once per JVM, and the frames it received and send() live in the
 * system properties, so every Robolectric sandbox reaches the one server.
 */
public final class TaxiDispatchSocket {

    static final long ASSIGN_MS = 3000;
    static final long STEP_MS = 300;
    static final int STEPS = 4;

    private static final String FRAMES = "stubs.taxi.frames";
    private static final String SEND = "stubs.taxi.send";
    private static final AtomicInteger ORDER_IDS = new AtomicInteger(1000);

    static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(FRAMES) != null) {
                return;
            }
            final List<String> frames = new CopyOnWriteArrayList<String>();
            final AtomicReference<WebSocket> latest = new AtomicReference<WebSocket>();
            final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "stub-taxi-dispatch");
                thread.setDaemon(true);
                return thread;
            });
            MockWebServer server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().withWebSocketUpgrade(new Session(frames, latest, timer));
                }
            });
            try {
                server.start(InetAddress.getByName("127.0.0.1"), 8080);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Consumer<String> send = frame -> {
                WebSocket socket = latest.get();
                if (socket != null) {
                    socket.send(frame);
                }
            };
            System.getProperties().put(FRAMES, frames);
            System.getProperties().put(SEND, send);
        }
    }

    /** Every text frame received so far, from all clients, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> frames() {
        return (List<String>) System.getProperties().get(FRAMES);
    }

    /** Sends the frame to the client that connected last. */
    @SuppressWarnings("unchecked")
    public static void send(String frame) {
        ((Consumer<String>) System.getProperties().get(SEND)).accept(frame);
    }

    static String frame(int type, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("status", "ok");
        frame.addProperty("type", type);
        frame.add("data", data);
        return frame.toString();
    }

    /** One client's connection. */
    private static final class Session extends WebSocketListener {
        private final List<String> frames;
        private final AtomicReference<WebSocket> latest;
        private final ScheduledExecutorService timer;
        private final List<ScheduledFuture<?>> pending = new ArrayList<ScheduledFuture<?>>();
        private int orderId;
        private double lat, lng;
        private JsonObject driver;

        Session(List<String> frames, AtomicReference<WebSocket> latest, ScheduledExecutorService timer) {
            this.frames = frames;
            this.latest = latest;
            this.timer = timer;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            latest.set(socket);
        }

        @Override
        public synchronized void onMessage(WebSocket socket, String text) {
            frames.add(text);
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            JsonObject data = message.getAsJsonObject("data");
            switch (message.get("type").getAsInt()) {
                case 0:
                    socket.send(frame(0, new JsonArray()));
                    break;
                case 2:
                    cancelPending();
                    orderId = ORDER_IDS.incrementAndGet();
                    lat = data.get("lat").getAsDouble();
                    lng = data.get("lng").getAsDouble();
                    JsonObject accepted = new JsonObject();
                    accepted.addProperty("orderId", orderId);
                    socket.send(frame(2, accepted));
                    later(socket, ASSIGN_MS, assignment());
                    break;
                case 7:
                    for (int step = 1; step <= STEPS; step++) {
                        later(socket, step * STEP_MS, position(step));
                    }
                    later(socket, (STEPS + 1) * STEP_MS, frame(15, ofOrder()));
                    later(socket, (STEPS + 2) * STEP_MS, frame(29, ofOrder()));
                    break;
                case 9:
                case 28:
                    cancelPending();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            cancelPending();
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            cancelPending();
        }

        /** The order's city's driver with the minutes it needs, or "no drivers". */
        private String assignment() {
            try {
                String city = TaxiEndpoints.nearestRouter(lat, lng).get("city").getAsString();
                driver = null;
                for (JsonElement candidate : TaxiEndpoints.taxi().getAsJsonArray("drivers")) {
                    if (candidate.getAsJsonObject().get("city").getAsString().equals(city)) {
                        driver = candidate.getAsJsonObject();
                        break;
                    }
                }
                if (driver == null) {
                    return frame(11, ofOrder());
                }
                double metres = TaxiEndpoints.distance(driver.get("lat").getAsDouble(), driver.get("lng").getAsDouble(), lat, lng);
                double metresPerMinute = TaxiEndpoints.taxi().get("speed_kmh").getAsDouble() * 1000 / 60;
                JsonObject assigned = ofOrder();
                assigned.addProperty("id_driver", driver.get("id").getAsInt());
                assigned.addProperty("duration", (int) Math.max(1, Math.ceil(metres / metresPerMinute)));
                return frame(12, assigned);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** The driver's place after step of STEPS equal steps toward the pick-up. */
        private String position(int step) {
            double fromLat = driver.get("lat").getAsDouble(), fromLng = driver.get("lng").getAsDouble();
            JsonObject position = new JsonObject();
            position.addProperty("id_driver", driver.get("id").getAsInt());
            position.addProperty("lat", fromLat + (lat - fromLat) * step / STEPS);
            position.addProperty("lng", fromLng + (lng - fromLng) * step / STEPS);
            return frame(6, position);
        }

        private JsonObject ofOrder() {
            JsonObject data = new JsonObject();
            data.addProperty("id_order", orderId);
            return data;
        }

        private synchronized void later(final WebSocket socket, long millis, final String frame) {
            pending.add(timer.schedule(() -> socket.send(frame), millis, TimeUnit.MILLISECONDS));
        }

        private synchronized void cancelPending() {
            for (ScheduledFuture<?> future : pending) {
                future.cancel(false);
            }
            pending.clear();
        }
    }
}
