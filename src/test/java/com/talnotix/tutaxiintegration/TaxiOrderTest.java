/*
 * Robolectric tests of the taxi ordering screen as an order link opens it, with or without an
 * itinerary bundle, against StubServer's HTTP endpoints and TaxiDispatchSocket. Before each test,
 * setUpDevice clears by reflection the singletons of the session, server and socket classes and
 * the static progress dialog, and sets a fixed ANDROID_ID. framesBefore marks where this test's
 * socket frames begin, so frames() and frameTypes() see only this test's traffic. Tests give fixes
 * through MainScreen, wait on the screen's fields and dialogs, and check the JSON frames and the
 * notifications. The controller field lets closeScreen end the activity's lifecycle.
 */
package com.talnotix.tutaxiintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnotix.transporturban.MainScreen;
import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tutaxiintegration.activity.MainActivity;
import com.talnotix.tutaxiintegration.manager.TaxiSessionManager;
import com.talnotix.tutaxiintegration.server.ServerUtils;
import com.talnotix.tutaxiintegration.utils.Dialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;
import stubs.server.TaxiDispatchSocket;

/**
 * The taxi screen as a TAXI itinerary's Order button opens it, on the stand-in taxi server
 * (HTTP endpoints and dispatch socket).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaxiOrderTest {

    /** Pick-up at Piata Unirii (the URI's start), destination to the north. */
    private static final LatLng START = new LatLng(44.4275, 26.1025);
    /**
     * The link's start parameters equal START, and its end lies at the same longitude at latitude
     * 44.54.
     */
    private static final String ORDER_URL = "http://taxi.transit-app.example/order?startLat=44.4275&startLng=26.1025&endLat=44.54&endLng=26.1025";

    /**
     * Set by every test that builds the screen, so closeScreen can pause, stop and destroy it. It
     * stays null when a test fails before building.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The index into TaxiDispatchSocket.frames() where this test's frames begin, because that list
     * outlives a single test.
     */
    private int framesBefore;

    @Before
    public void setUpDevice() {
        MainScreen.setUpDevice();
        // Read before the screen opens, so every frame after this index was sent during this test.
        framesBefore = TaxiDispatchSocket.frames().size();
        // A new process starts without these.
        ReflectionHelpers.setStaticField(TaxiSessionManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ServerUtils.class, "mInstance", null);
        // SocketConnection2 is looked up by name through the class loader, and its mInstance is
        // cleared like the others.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.talnotix.tutaxiintegration.server.SocketConnection2"), "mInstance", null);
        // The field is static, so without this it would still refer to a dialog from a previous
        // test's activity.
        ReflectionHelpers.setStaticField(Dialogs.class, "progress", null);
        // Fixes the device id; the driver test expects the session token to end with this same
        // value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f1a9c0042b7d615");
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            // Runs the rest of the lifecycle so the screen does not stay alive into the next test.
            controller.pause().stop().destroy();
        }
    }

    /** The intent of IntineraryFragment's bTaxi: the order_url, and the itinerary in "bundle". */
    private static Intent orderIntent() {
        // The itinerary has one TAXI leg of distance 12300, shown as 12.3 km. Its taxi metadata
        // carries the order link, the logo, the prices and one online driver.
        Itinerary itinerary = new Gson().fromJson("{\"duration\":1500,\"distance\":12300,\"walkDistance\":0,\"transfers\":-1,"
                + "\"legs\":[{\"mode\":\"TAXI\",\"duration\":1500,\"distance\":12300}],"
                + "\"metadata\":{\"taxi\":{\"order_url\":\"" + ORDER_URL + "\",\"logo\":\"http://service-one.example/img/taxi-logo.png\","
                + "\"description\":\"Taxi Example\",\"cost_km\":\"2.50 lei\",\"cost_total\":\"35.00 lei\",\"online_drivers\":1}}}", Itinerary.class);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle bundle = new Bundle();
        bundle.putSerializable("itinerary", itinerary);
        // The link becomes the intent's data, which resolveActivity matches to MainActivity in the
        // first test, and the itinerary travels in a Bundle under "bundle".
        intent.setData(Uri.parse(itinerary.metadata.taxi.order_url));
        intent.putExtra("bundle", bundle);
        return intent;
    }

    private MainActivity open() {
        // Stored in the field so closeScreen can end this activity.
        controller = Robolectric.buildActivity(MainActivity.class, orderIntent());
        MainActivity taxi = controller.setup().visible().get();
        MainScreen.idle();
        return taxi;
    }

    private static String text(MainActivity taxi, int id) {
        return ((TextView) taxi.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // A ProgressDialog's message is read through its shadow; String.valueOf turns a null
        // message into "null".
        if (dialog instanceof ProgressDialog) {
            return String.valueOf(shadowOf((ProgressDialog) dialog).getMessage());
        }
        // Other dialogs keep their text in android.R.id.message, and the result is null if the
        // dialog has no such view.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static boolean showing(MainActivity taxi, int message) {
        // Only the latest dialog counts: it must be showing and its text must equal the given
        // string resource exactly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && taxi.getString(message).equals(message(dialog));
    }

    /** The frames the dispatch server received in this test, as {type, data}. */
    private List<JsonObject> frames() {
        List<JsonObject> frames = new ArrayList<>();
        // Skips frames from before this test and parses each remaining frame as a JSON object.
        for (String frame : TaxiDispatchSocket.frames().subList(framesBefore, TaxiDispatchSocket.frames().size())) {
            frames.add(JsonParser.parseString(frame).getAsJsonObject());
        }
        return frames;
    }

    private List<Integer> frameTypes() {
        List<Integer> types = new ArrayList<>();
        for (JsonObject frame : frames()) {
            types.add(frame.get("type").getAsInt());
        }
        return types;
    }

    private static CharSequence notificationText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Fails unless exactly one notification is shown. Because the driver test reads the text
        // three times, each later notification must replace the earlier one.
        assertEquals(1, shown.size());
        return shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** Order pressed once the city is known: waits for the searching dialog. */
    private static void order(MainActivity taxi) throws Exception {
        // The fix at START enables Order; the click is made only after that, and the helper then
        // waits until the searching dialog is showing.
        MainScreen.giveFix(START.latitude, START.longitude);
        MainScreen.waitFor(() -> taxi.orderTaxi.isEnabled());
        taxi.orderTaxi.performClick();
        MainScreen.waitFor(() -> showing(taxi, R.string.taxi_searching));
    }

    @Test
    public void theOfferFollowsThePinAndAFixEnablesOrdering() throws Exception {
        // The package manager must route the order link to this MainActivity.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(orderIntent(), 0).activityInfo.name);
        final MainActivity taxi = open();
        // The price, the per-km cost with /km appended, and the distance come from the itinerary's
        // taxi metadata.
        assertEquals("35.00 lei", text(taxi, R.id.taxiPrice));
        assertEquals("2.50 lei/km", text(taxi, R.id.taxiPricePerKm));
        assertEquals("12.3 km", text(taxi, R.id.taxiDistance));
        // Order stays disabled until a location fix is given.
        assertFalse(taxi.orderTaxi.isEnabled());
        // Waits for the logo image to load into the icon.
        MainScreen.waitFor(() -> ((ImageView) taxi.findViewById(R.id.taxi_icon)).getDrawable() != null);

        // A fix at Universitate: the city's data enables Order; the location button centres
        // the map there, and once it rests the pin's street and its price come.
        MainScreen.giveFix(44.4355, 26.1015);
        MainScreen.waitFor(() -> taxi.orderTaxi.isEnabled());
        taxi.findViewById(R.id.taxi_location_fab).performClick();
        GoogleMap map = ((SupportMapFragment) taxi.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The camera target is checked right after the click, before the map rests.
        assertEquals(new LatLng(44.4355, 26.1015), map.getCameraPosition().target);
        // Advances the main looper clock by one second, so work posted with a delay while the
        // camera moved can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainScreen.waitFor(() -> text(taxi, R.id.taxiDistance).equals("11.7 km") && text(taxi, R.id.etPlecare).equals("Universitate"));
        assertEquals("33.05 lei", text(taxi, R.id.taxiPrice));
        // The taxi route request starts at the fix, latitude first.
        assertEquals("44.4355,26.1015", StubServer.lastRequest("routing-host.example/api/route-taxi.php").get("from"));
    }

    @Test
    public void aLinkWithoutTheItineraryGetsItsOfferAndAFixOutsideTheCitiesShowsTheError() throws Exception {
        // Only the URL, with no itinerary bundle: the screen must fetch its offer before the
        // details panel shows without an error.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(ORDER_URL)));
        final MainActivity taxi = controller.setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainScreen.waitFor(() -> taxi.llDetails.getVisibility() == View.VISIBLE && taxi.error.getVisibility() == View.GONE);

        // Cluj: no taxi city within reach.
        MainScreen.giveFix(46.7712, 23.6236);
        // A fix in Cluj shows the error and keeps Order disabled.
        MainScreen.waitFor(() -> taxi.error.getVisibility() == View.VISIBLE);
        assertFalse(taxi.orderTaxi.isEnabled());
    }

    /** The order frame's pick-up, once the dispatcher has it. */
    private JsonObject orderedPickUp() throws Exception {
        // Waits for a type 2 frame and returns the data of the first one.
        MainScreen.waitFor(() -> frameTypes().contains(2));
        return frames().get(frameTypes().indexOf(2)).getAsJsonObject("data");
    }

    @Test
    public void theOrderGoesToThePinWhereTheMapRestsOffTheLinksStart() throws Exception {
        final MainActivity taxi = open();
        GoogleMap map = ((SupportMapFragment) taxi.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(44.4465, 26.0735), 16));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the one-second rest, the pin's address follows the new camera target.
        MainScreen.waitFor(() -> text(taxi, R.id.etPlecare).equals("Gara de Nord"));
        order(taxi);
        JsonObject pickUp = orderedPickUp();
        assertEquals("Gara de Nord", pickUp.get("address").getAsString());
        // The pick-up coordinates must equal the camera target, not the link's start, within 1e-9.
        assertEquals(44.4465, pickUp.get("lat").getAsDouble(), 1e-9);
        assertEquals(26.0735, pickUp.get("lng").getAsDouble(), 1e-9);
    }

    @Test
    public void aLinkWithoutAStartOrdersFromThePinOnTheDefaultCentre() throws Exception {
        // Without startLat and startLng, the pin starts at a default centre whose address is
        // Universitate.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://taxi.transit-app.example/order?endLat=44.54&endLng=26.1025")));
        final MainActivity taxi = controller.setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainScreen.waitFor(() -> text(taxi, R.id.etPlecare).equals("Universitate"));
        order(taxi);
        JsonObject pickUp = orderedPickUp();
        // The default centre's coordinates, 44.4327 and 26.1038, are what the order frame carries.
        assertEquals(44.4327, pickUp.get("lat").getAsDouble(), 1e-9);
        assertEquals(26.1038, pickUp.get("lng").getAsDouble(), 1e-9);
    }

    @Test
    public void anOrderFindsADriverWhoComesToThePickUp() throws Exception {
        final MainActivity taxi = open();
        order(taxi);
        // The registration token is "token-" followed by the ANDROID_ID set in setUpDevice.
        assertEquals("token-3f1a9c0042b7d615", TaxiSessionManager.getInstance(taxi).getToken());
        // The registration's details and token stay out of the device log.
        assertTrue(ShadowLog.getLogsForTag("Network").isEmpty());
        // No driver within the city's searching time: trying again sends the order once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(showing(taxi, R.string.taxi_try_again_question));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the retry, a driver takes the order, and the driver panel replaces the taxi
        // details panel.
        MainScreen.waitFor(() -> taxi.driverDetails.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, taxi.findViewById(R.id.taxiDetailsPannel).getVisibility());
        assertEquals("Ion Popescu", text(taxi, R.id.driverName));
        assertEquals("B 107 TXE", text(taxi, R.id.taxiNumber));
        assertEquals("4.8", text(taxi, R.id.driver_rating));
        assertEquals("Taxi Example", text(taxi, R.id.taxi_company));
        // The time until the driver arrives is shown in minutes.
        assertEquals("7 min", text(taxi, R.id.taxiCurrentDuration));
        MainScreen.waitFor(() -> ((ImageView) taxi.findViewById(R.id.driver_photo)).getDrawable() != null);

        // The driver's marker is made once and moved, up to the pick-up; then the buzz and the pick-up.
        MainScreen.waitFor(() -> ReflectionHelpers.getField(taxi, "marker") != null);
        // The private marker field is read by reflection once it exists.
        Marker marker = ReflectionHelpers.getField(taxi, "marker");
        LatLng first = marker.getPosition();
        // orderActive drops at the end of the ride to the pick-up; by then the same marker object
        // has moved onto START.
        MainScreen.waitFor(() -> !taxi.orderActive);
        assertSame(marker, ReflectionHelpers.getField(taxi, "marker"));
        assertNotEquals(first, marker.getPosition());
        assertEquals(START.latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(START.longitude, marker.getPosition().longitude, 1e-9);
        assertTrue(showing(taxi, R.string.taxi_finished_description));
        // The buzz dialog may no longer be the latest one, so every dialog shown in the test is
        // searched.
        boolean buzz = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            buzz |= taxi.getString(R.string.taxi_buzz_description).equals(message(dialog));
        }
        assertTrue(buzz);
        assertEquals(taxi.getString(R.string.taxi_buzz_description), notificationText().toString());
        // The exact frame types are 0, then order frame 2 twice because of the retry, then 35 and
        // 7.
        assertEquals(java.util.Arrays.asList(0, 2, 2, 35, 7), frameTypes());
        // frames().get(2) is the second order frame, and its latitude must equal START's with zero
        // tolerance.
        assertEquals(START.latitude, frames().get(2).getAsJsonObject("data").get("lat").getAsDouble(), 0);
        assertEquals("", frames().get(2).getAsJsonObject("data").get("observations").getAsString());
        // The fifth frame, of type 7, names the current order id and driver 7.
        assertEquals(taxi.server.orderId, frames().get(4).getAsJsonObject("data").get("id_order").getAsInt());
        assertEquals(7, frames().get(4).getAsJsonObject("data").get("id_driver").getAsInt());

        // Late and driver-cancel frames, as a driver would send them through the dispatcher.
        TaxiDispatchSocket.send("{\"status\":\"ok\",\"type\":25,\"data\":{}}");
        // Each dispatcher frame brings its own dialog and replaces the single notification's text.
        MainScreen.waitFor(() -> showing(taxi, R.string.taxi_late_description));
        assertEquals(taxi.getString(R.string.taxi_late_description), notificationText().toString());
        TaxiDispatchSocket.send("{\"status\":\"ok\",\"type\":19,\"data\":{}}");
        MainScreen.waitFor(() -> showing(taxi, R.string.taxi_driver_cancel_description));
        assertEquals(taxi.getString(R.string.taxi_driver_cancel_description), notificationText().toString());
    }

    @Test
    public void anOrderIsCancelledBeforeAndAfterTheDriverAndTheDriverCalled() throws Exception {
        final MainActivity taxi = open();
        order(taxi);
        // Saved to check the cancel frame and to show that the next order gets a new id.
        int firstOrder = taxi.server.orderId;
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling from the searching dialog sends a type 9 frame for the first order; the
        // dialog closes and the screen stays open.
        MainScreen.waitFor(() -> frameTypes().contains(9));
        assertEquals(firstOrder, frames().get(frameTypes().lastIndexOf(9)).getAsJsonObject("data").get("id_order").getAsInt());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(taxi.isFinishing());

        // Ordering again from the same screen; this time a driver accepts.
        taxi.orderTaxi.performClick();
        MainScreen.waitFor(() -> taxi.driverDetails.getVisibility() == View.VISIBLE);
        // The call button starts a dialer intent with a tel URI holding the driver's number.
        taxi.findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(taxi).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+40721000107", dial.getData().getSchemeSpecificPart());

        // Back, while a driver is assigned, asks for confirmation instead of finishing.
        taxi.onBackPressed();
        assertFalse(taxi.isFinishing());
        assertTrue(showing(taxi, R.string.taxi_cancel_question));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        // Confirming finishes the screen and sends a type 28 frame naming the current order and
        // driver 7.
        assertTrue(taxi.isFinishing());
        MainScreen.waitFor(() -> frameTypes().contains(28));
        JsonObject cancelDriver = frames().get(frameTypes().lastIndexOf(28)).getAsJsonObject("data");
        assertEquals(taxi.server.orderId, cancelDriver.get("id_order").getAsInt());
        assertEquals(7, cancelDriver.get("id_driver").getAsInt());
        // The second order has a new id, different from the cancelled one's.
        assertNotEquals(firstOrder, taxi.server.orderId);
    }
}
