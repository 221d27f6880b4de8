/*
 * Robolectric tests that start at the Logo screen, follow its handoff intent into MainMapActivity
 * backed by StubServer, and then act as the user does: pressing buttons, tapping the map, picking
 * menu items and answering dialogs. Each test checks what the user gets back: toasts, dialog
 * contents, started intents, the map's centre and zoom, the form fields the app posted, and pixel
 * colours read from a fresh drawing of the map view. The controller and map set in setup are
 * shared by every test, and the helpers draw a frame after each action so that posted work runs
 * before the next assert. DeviceGeocoder takes over Geocoder's name lookup through the class's
 * @Config shadows.
 */
package com.cyvinor.transport.transporturban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvinor.transport.transporturban.dataholders.RouteElement;
import com.cyvinor.transport.transporturban.dataholders.Station;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * The older generation's screens as a user goes through them: Logo, then the map screen talking
 * to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = OldMapScreensTest.DeviceGeocoder.class)
public class OldMapScreensTest {

    /**
     * The device's geocoder, which knows one address. Robolectric's own shadow leaves the
     * blocking lookup of SDK 35 waiting 15 s for an answer that never comes.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Replaces Geocoder.getFromLocationName for every lookup the app makes in these tests;
         * maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            // Only this exact string matches, and any other name gives an empty list, which is
            // what drives the not-found dialog in the search test. The test types only the street
            // part, so the query must reach here with the city name in front.
            if (name.equals("Bucuresti Strada Lipscani 10")) {
                Address address = new Address(Locale.US);
                // The map later centres on this point as 44431600 in E6 units, which is 44.4316 ×
                // 10^6.
                address.setLatitude(44.4316);
                address.setLongitude(26.0985);
                found.add(address);
            }
            return found;
        }
    }

    /**
     * Kept so tests can pause and resume the same activity instance and watch its location
     * listeners come and go.
     */
    private ActivityController<MainMapActivity> controller;
    private MainMapActivity map;

    @Before
    public void openTheMapThroughLogo() {
        // Started before any activity is built, since Logo and the map screen contact the server
        // as they start.
        StubServer.start();
        // The user's settings: English, Bucharest, special routes on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tu_rute_speciale", true).commit();
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        // Three seconds of main-looper time lets Logo's delayed handoff run, so it has both
        // finished and started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(logo.isFinishing());
        Intent next = shadowOf(logo).getNextStartedActivity();
        // The intent is resolved through the package manager rather than read for a component, so
        // this check also covers an intent that names only an action.
        ResolveInfo target = logo.getPackageManager().resolveActivity(next, 0);
        assertEquals(MainMapActivity.class.getName(), target.activityInfo.name);
        // The map is built from Logo's own intent, so any extras Logo passes reach it exactly as
        // on a device.
        controller = Robolectric.buildActivity(MainMapActivity.class, next).setup();
        map = controller.get();
        // Waits until the station download has landed and the overlay has drawn at least one
        // station in view; the tests rely on stationsList and the projection being ready.
        MapScreenSteps.waitFor(map, () -> map.mapOverlay != null && !map.mapOverlay.onScreenStations.isEmpty());
    }

    /**
     * Back is pressed after 2.5 s and then another second passes. The two asserts together require
     * exactly one started activity, so the back press and the splash's own timing must not both
     * open the map.
     */
    @Test
    public void backOnTheSplashOpensTheMapOnce() {
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        logo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(shadowOf(logo).getNextStartedActivity());
        assertNull(shadowOf(logo).getNextStartedActivity());
    }

    @Test
    public void logoOpensTheMapWithTheStationsOfTheCity() {
        // 32 is the number of stations StubServer serves for the city; index 0 is the first in
        // that list.
        assertEquals(32, map.stationsList.size());
        assertEquals(15, map.mapView.getZoomLevel());
        // E6 latitude, that is 44.42785 degrees, the city's default centre at zoom 15.
        assertEquals(44427850, map.mapView.getMapCenter().getLatitudeE6());
        Station unirii = map.stationsList.get(0);
        assertTrue(map.mapOverlay.onScreenStations.contains(unirii));
        // mapPixel redraws the map and reads the pixel at the station's projected point, so this
        // checks that the station marker is drawn exactly there.
        assertEquals(Color.parseColor("#00897B"), mapPixel(unirii.getLatitude(), unirii.getLongitude(), 0));
    }

    @Test
    public void searchFlagsTheAddressOrSaysNothingWasFound() {
        search("Strada Lipscani 10");
        assertEquals("Address found.", ShadowToast.getTextOfLatestToast());
        assertEquals(44431600, map.mapView.getMapCenter().getLatitudeE6());
        // A dy of -4 samples 4 px above the projected point of the found address.
        assertEquals(Color.parseColor("#0D47A1"), mapPixel("44.4316", "26.0985", -4));

        search("Strada Nicaieri 1");
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(none.isShowing());
        // The negative button of the not-found alert is expected to open the help dialog, not just
        // close the alert.
        press(none.getButton(AlertDialog.BUTTON_NEGATIVE));
        WebView help = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.help_view);
        assertEquals("file:///android_asset/Help_en.htm", shadowOf(help).getLastLoadedUrl());
    }

    @Test
    public void startAndStopGiveRoutesWithTheirInfoAndHandOffs() {
        // Both points are picked at the zoom the map opened with; 360 px apart vertically is under
        // 600 m at that zoom, which gives the walk toast.
        pick(R.id.tu_btn_plecare, 360, 640);
        pick(R.id.tu_btn_sosire, 360, 1000);
        click(R.id.tu_btn_calculeaza);
        assertEquals("Start and destination are less than 600 m apart: walk!", ShadowToast.getTextOfLatestToast());

        map.mapView.getController().setZoom(15); // the user zooms back out
        pick(R.id.tu_btn_sosire, 60, 1200);
        click(R.id.tu_btn_calculeaza);
        MapScreenSteps.waitFor(map, () -> map.pager.getVisibility() == View.VISIBLE);
        // lastRequest returns the form fields of the last request to that path as a map.
        Map<String, String> post = StubServer.lastRequest("transit-site.example/ro/calculeaza.php");
        // The expected text divides the E6 int by the float 1e6f, so it must match the app's float
        // formatting character for character.
        assertEquals("" + map.stopPoint.getLatitudeE6() / 1e6f, post.get("slat"));
        // rp is true because setup turned special routes on in the preferences; re stays false.
        assertEquals("true", post.get("rp"));
        assertEquals("false", post.get("re"));
        assertEquals(2, map.pager.getAdapter().getCount());
        // Page titles are one-based: page index 1 carries the title Route 2.
        assertEquals("Route 2", map.pager.getAdapter().getPageTitle(1));
        List<RouteElement> stops = map.routesList.get(0).getElements();
        // Samples the midpoint between the first two route elements, where the segment leading to
        // element 1 is expected in element 1's colour.
        assertEquals(Color.parseColor(stops.get(1).getColor()), mapPixel(
                "" + (Double.parseDouble(stops.get(0).getLatitude()) + Double.parseDouble(stops.get(1).getLatitude())) / 2,
                "" + (Double.parseDouble(stops.get(0).getLongitude()) + Double.parseDouble(stops.get(1).getLongitude())) / 2, 0));

        map.currentRouteInfoPivot[0].findViewById(R.id.pivot_info_button).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ListView) info.findViewById(R.id.info_pivot_route_info_listview)).getAdapter().getCount());
        String directions = map.routesList.get(0).getFullInfoPlain();
        info.findViewById(R.id.InfoSmsButton).performClick();
        // The SMS button first asks for a contact through a pick-for-result intent on the People
        // content URI.
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Contacts.People.CONTENT_URI, pick.getData());
        Uri contact = Uri.withAppendedPath(Contacts.People.CONTENT_URI, "7");
        // The stub cursor answers the app's query for the picked contact; its column assert makes
        // the test fail unless the app reads the column named number.
        shadowOf(map.getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                assertEquals("number", column);
                return 0;
            }

            @Override
            public String getString(int column) {
                return "0722000111";
            }
        });
        // Delivering the pick result must start the SMS intent with the contact's number and the
        // route's plain directions.
        shadowOf(map).receiveResult(pick, MainMapActivity.RESULT_OK, new Intent().setData(contact));
        Intent sms = shadowOf(map).getNextStartedActivity();
        assertEquals("0722000111", sms.getStringExtra("address"));
        assertEquals(directions, sms.getStringExtra("sms_body"));
        info.findViewById(R.id.InfoMailButton).performClick();
        // The mail intent is wrapped in a chooser, so the real intent is taken out of
        // EXTRA_INTENT.
        Intent mail = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(directions, mail.getStringExtra(Intent.EXTRA_TEXT));

        // Reset must hide the route pager and disable Calculate until a new start and stop are
        // picked.
        chooseFromMenu("Reset");
        assertEquals(View.GONE, map.pager.getVisibility());
        assertFalse(map.findViewById(R.id.tu_btn_calculeaza).isEnabled());
    }

    @Test
    public void aStationTappedUpCloseShowsItsLines() {
        Station unirii = map.stationsList.get(0);
        Point at = map.mapView.getProjection().toPixels(geoPoint(unirii.getLatitude(), unirii.getLongitude()), null);
        MapScreenSteps.tap(map, at.x, at.y);
        // The dialog is filled after the station request returns on another thread, so the test
        // waits for its lines list.
        MapScreenSteps.waitFor(map, () -> ShadowDialog.getLatestDialog().findViewById(R.id.tu_station_lines_ListView) != null);
        Dialog station = ShadowDialog.getLatestDialog();
        // The tapped station's id goes to the server as field id.
        assertEquals("101", StubServer.lastRequest("transit-info.example/s/").get("id"));
        assertEquals("Piata Unirii", ((TextView) station.findViewById(R.id.tu_station_name_TextView)).getText().toString());
        ListView lines = (ListView) station.findViewById(R.id.tu_station_lines_ListView);
        assertEquals(3, lines.getAdapter().getCount());
        // getView builds row 1 directly, without needing the list to be laid out.
        View metro = lines.getAdapter().getView(1, null, lines);
        assertEquals("Metro", ((TextView) metro.findViewById(R.id.tu_info_detail_row_title)).getText().toString());
        assertEquals("M1, M2, M3", ((TextView) metro.findViewById(R.id.tu_info_detail_row_text)).getText().toString());

        // Another station, while the server fails: its dialog does not show the last one's name.
        station.dismiss();
        // From here the station endpoint answers 500, so the next station's details cannot load.
        StubServer.register("transit-info.example/s/", e -> StubServer.reply(e, 500, "text/plain", "down"));
        Station bibescu = map.stationsList.get(5);
        at = map.mapView.getProjection().toPixels(geoPoint(bibescu.getLatitude(), bibescu.getLongitude()), null);
        MapScreenSteps.tap(map, at.x, at.y);
        // The same Dialog object is waited on, so the activity is expected to reuse its managed
        // station dialog for the second station.
        MapScreenSteps.waitFor(map, station::isShowing);
        map.onPrepareDialog(shadowOf(map).getLastShownDialogId(), station); // as Android does at each show
        // With the details missing, the name must switch to the not-found text and not keep the
        // previous station's name.
        assertEquals("Station information not found", ((TextView) station.findViewById(R.id.tu_station_name_TextView)).getText().toString());
    }

    @Test
    public void aCancelledSearchThatFailsLeavesTheNextRouteShownEvenThroughAnUnknownStation() {
        pick(R.id.tu_btn_plecare, 360, 640);
        map.mapView.getController().setZoom(15);
        pick(R.id.tu_btn_sosire, 60, 1200);
        // The latch holds the server handler until the progress dialog has been cancelled, so the
        // failure reaches the app only after the cancel.
        CountDownLatch cancelled = new CountDownLatch(1);
        StubServer.register("transit-site.example/ro/calculeaza.php", e -> {
            try {
                cancelled.await();
            } catch (InterruptedException x) {
            }
            // Thrown only after the latch opens, so the request fails for a search the user
            // already cancelled; the failure toast must still show.
            throw new IOException("connection lost");
        });
        click(R.id.tu_btn_calculeaza);
        ShadowDialog.getLatestDialog().cancel();
        cancelled.countDown();
        MapScreenSteps.waitFor(map, () -> "The route search failed.".equals(ShadowToast.getTextOfLatestToast()));

        // The server answers again, with a route whose stops are no stations of the list.
        StubServer.register("transit-site.example/ro/calculeaza.php", e -> {
            // The reply echoes the posted start and stop coordinates, so the route runs exactly
            // from start to stop, and its element ids of 0 match no station in the list.
            Map<String, String> at = StubServer.fields(e);
            StubServer.reply(e, 200, "application/json", "{'status':'ok','nrt':'1','timp':'0','trasee':[{'culori':'',"
                    + "'distanta':'1 km','durata':'9 min','indicatii':'','indicatii_plain':'','info':'','link':'','traseu':["
                    + "{'lat':'" + at.get("plat") + "','lng':'" + at.get("plng") + "','id':'0','culoare':'#616161','bp':'false'},"
                    + "{'lat':'" + at.get("slat") + "','lng':'" + at.get("slng") + "','id':'0','culoare':'#C62828','bp':'false'}]}]}");
        });
        click(R.id.tu_btn_calculeaza);
        MapScreenSteps.waitFor(map, () -> map.pager.getVisibility() == View.VISIBLE);
        map.mapView.getController().setZoom(15);
        // Averages the E6 values and divides by 2e6 to get degrees; for example 44427850 and
        // 44431600 give 44.429725.
        String latitude = "" + (map.startPoint.getLatitudeE6() + map.stopPoint.getLatitudeE6()) / 2e6;
        String longitude = "" + (map.startPoint.getLongitudeE6() + map.stopPoint.getLongitudeE6()) / 2e6;
        Point middle = map.mapView.getProjection().toPixels(geoPoint(latitude, longitude), null);
        // Tapping the route where it meets no known station must leave it drawn in the stop
        // element's colour.
        MapScreenSteps.tap(map, middle.x, middle.y);
        assertEquals(Color.parseColor("#C62828"), mapPixel(latitude, longitude, 0));
    }

    @Test
    public void ticketTogglesGpsMenuAndBack() {
        click(R.id.tu_btn_buy_ticket);
        ShadowDialog.getLatestDialog().findViewById(R.id.tu_send_sms_ticket_button).performClick();
        Intent ticket = shadowOf(map).getNextStartedActivity();
        // The ticket button sends an SMS with body A to the short number given in the data URI.
        assertEquals("sms:7456", ticket.getDataString());
        assertEquals("A", ticket.getStringExtra("sms_body"));

        click(R.id.tu_btn_traseu_noapte);
        // Night lines and day lines are exclusive: pressing night unchecks the day toggle.
        assertFalse(((ToggleButton) map.findViewById(R.id.tu_btn_traseu_zi)).isChecked());
        assertTrue(map.routeSettings.isUseNightLines());
        click(R.id.tu_btn_metrou);
        assertEquals("Metro unselected", ShadowToast.getTextOfLatestToast());
        assertFalse(map.routeSettings.isUseMetro());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.4405);
        here.setLongitude(26.0955);
        // With GPS enabled, simulateLocation delivers the location to the listeners the activity
        // registered.
        shadowOf(map.lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(map.lm).simulateLocation(here);
        MapScreenSteps.frame(map);
        click(R.id.tu_btn_center_gps);
        // 44.4405 degrees is 44440500 in E6 units, the simulated location.
        assertEquals(44440500, map.mapView.getMapCenter().getLatitudeE6());
        assertEquals(Color.parseColor("#FDD835"), mapPixel("44.4405", "26.0955", 0));
        controller.pause();
        // Pausing must remove every location listener, and resuming must register two again.
        assertTrue(shadowOf(map.lm).getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertEquals(2, shadowOf(map.lm).getLocationUpdateListeners().size());

        chooseFromMenu("Help");
        WebView help = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.help_view);
        assertEquals("file:///android_asset/Help_en.htm", shadowOf(help).getLastLoadedUrl());

        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // Confirming the exit dialog finishes the map activity.
        press(exit.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(map.isFinishing());
    }

    /** Presses the start or stop button, then taps the map at x, y. */
    private void pick(int button, int x, int y) {
        click(button);
        MapScreenSteps.tap(map, x, y);
    }

    /**
     * Only onPrepareOptionsMenu is called, so the items searched for are the ones the activity
     * adds or keeps there; titles must match exactly, or the test fails.
     */
    private void chooseFromMenu(String title) {
        RoboMenu menu = new RoboMenu(map);
        map.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                map.onOptionsItemSelected(menu.getItem(i));
                MapScreenSteps.frame(map);
                return;
            }
        }
        fail("no menu item " + title);
    }

    private void search(String text) {
        ((EditText) map.findViewById(R.id.tu_search_text)).setText(text);
        click(R.id.tu_btn_search);
    }

    private void click(int id) {
        press(map.findViewById(id));
    }

    /**
     * A frame after each click lets posted work run and redraws the screen before the caller's
     * next assert.
     */
    private void press(View button) {
        button.performClick();
        MapScreenSteps.frame(map);
    }

    /** The colour of the map, drawn alone, at a point (dy pixels below it). */
    private int mapPixel(String latitude, String longitude, int dy) {
        // Only the map view is drawn, into its own bitmap, so dialogs and other views over it do
        // not change the sampled colour.
        Bitmap drawn = Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        map.mapView.draw(new Canvas(drawn));
        Point at = map.mapView.getProjection().toPixels(geoPoint(latitude, longitude), null);
        // getPixel throws for a point outside the bitmap, so a point projected off the map fails
        // the test.
        return drawn.getPixel(at.x, at.y + dy);
    }

    private static GeoPoint geoPoint(String latitude, String longitude) {
        // Degrees become E6 ints by casting, which truncates toward zero rather than rounding.
        return new GeoPoint((int) (Double.parseDouble(latitude) * 1E6), (int) (Double.parseDouble(longitude) * 1E6));
    }
}
