/*
 * Robolectric tests that drive the main map screen through the Universitate station marker. Every
 * test starts the main activity through mainWithStations, which gives a location fix and waits for
 * the marker. Most tests then tap the marker on the map view and follow its info window into the
 * station details screen, the favourites list, or the main screen's route and line modes. The
 * static MapUtils.stationDetails and the SessionManager favourites carry state between steps.
 * Server traffic is checked through StubServer.lastRequest, and asynchronous results are polled
 * with MainScreen.waitFor.
 */
package com.talnotix.transporturban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvinor.transport.transporturban.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talnotix.managers.SessionManager;
import com.talnotix.maps.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.server.StubServer;

/**
 * Every test runs on a 360 by 640 dp xhdpi screen, which decides how many list rows are laid out
 * as child views and where the marker projects to on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StationsTest {

    /** Universitate (id 102 in the stand-in data): buses 61, 66, 69, metro M2, trolleybuses 70, 79. */
    private static final LatLng UNIVERSITATE = new LatLng(44.4355, 26.1015);

    /**
     * Clears the static station details first, so a value left by an earlier test cannot satisfy a
     * later wait. It then launches the main screen, gives a fix at MainScreen's default position,
     * and blocks until a marker sits at UNIVERSITATE.
     */
    private static TransportUrbanActivity mainWithStations() throws Exception {
        MapUtils.stationDetails = null;
        final TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        MainScreen.giveFix(MainScreen.LAT, MainScreen.LNG);
        MainScreen.waitFor(() -> stationMarker(main) != null);
        return main;
    }

    /**
     * Scans markersStations from the last index down and returns the first marker whose position
     * equals UNIVERSITATE exactly, so among duplicates the one at the highest index wins. It
     * returns null while no such marker exists, and mainWithStations polls for exactly that.
     */
    private static Marker stationMarker(TransportUrbanActivity main) {
        for (int i = main.mapUtils.markersStations.size() - 1; i >= 0; i--) {
            if (main.mapUtils.markersStations.get(i).getPosition().equals(UNIVERSITATE)) {
                return main.mapUtils.markersStations.get(i);
            }
        }
        return null;
    }

    /**
     * The map fragment's root view receives the synthetic touches and also holds the info window
     * views that the tests look up by id.
     */
    private static View mapView(TransportUrbanActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** A finger tap on the station's marker icon. */
    private static void tapMarker(TransportUrbanActivity main) {
        // Converts the marker's LatLng to a pixel point with the map's current projection, so the
        // tap lands on the marker wherever the camera is.
        Point at = main.mapUtils.getMap().getProjection().toScreenLocation(stationMarker(main).getPosition());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing the down time now, make one
        // tap.
        mapView(main).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView(main).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    /** Marker tap, details in the info window, tap on the window: the details screen it starts. */
    private static StationDetailsActivity openDetails(final TransportUrbanActivity main) throws Exception {
        tapMarker(main);
        // Waits for the content view and not just the window, because the window shows a loading
        // view first, as the first test checks.
        MainScreen.waitFor(() -> {
            View content = mapView(main).findViewById(R.id.infoWindowContent);
            return content != null && content.getVisibility() == View.VISIBLE;
        });
        ((View) mapView(main).findViewById(R.id.infoWindowContent).getParent().getParent()).performClick();
        // Robolectric records the started intent instead of launching it, so details() builds the
        // activity from that intent.
        return details(shadowOf(main).getNextStartedActivity());
    }

    private static StationDetailsActivity details(Intent started) {
        // Fails early if the click started another screen. Otherwise it drives the new activity
        // through setup and visible, then idles so its loaded content is in place.
        assertEquals(StationDetailsActivity.class.getName(), started.getComponent().getClassName());
        StationDetailsActivity details = Robolectric.buildActivity(StationDetailsActivity.class, started).setup().visible().get();
        MainScreen.idle();
        return details;
    }

    /**
     * A wrong id makes this throw a NullPointerException or ClassCastException rather than fail an
     * assertion with a message.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aStationMarkerShowsItsInfoWindowAndOpensItsLinesByRouteType() throws Exception {
        final TransportUrbanActivity main = mainWithStations();
        tapMarker(main);
        // Checked right after the tap returns, the loading view is the one showing.
        assertEquals(View.VISIBLE, mapView(main).findViewById(R.id.infoWindowLoading).getVisibility());
        MainScreen.waitFor(() -> mapView(main).findViewById(R.id.infoWindowContent).getVisibility() == View.VISIBLE);
        assertEquals("Universitate", text(mapView(main), R.id.tvStationName));
        assertEquals(View.VISIBLE, mapView(main).findViewById(R.id.tvLiveFlag).getVisibility());

        ((View) mapView(main).findViewById(R.id.infoWindowContent).getParent().getParent()).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(102, started.getIntExtra("station_id", 0));
        assertEquals(UNIVERSITATE, started.getParcelableExtra("location"));
        StationDetailsActivity details = details(started);
        assertEquals("Universitate", text(details.getWindow().getDecorView(), R.id.tvStationName));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvLiveFlag).getVisibility());
        // Only the unit is checked, since the number depends on the distance from the fix.
        assertTrue(text(details.getWindow().getDecorView(), R.id.tvStationDistance).endsWith("km"));

        ListView list = details.findViewById(R.id.listStationDetails);
        // Six lines under three route-type headers make 6 + 3 = 9 adapter entries.
        assertEquals(9, list.getAdapter().getCount());
        Set<String> headers = new HashSet<>();
        Set<String> lines = new HashSet<>();
        // Only laid-out rows are child views, so the loop checks what the screen shows. A row's
        // adapter position is firstVisiblePosition plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tvHeaderTitle) != null) {
                headers.add(text(row, R.id.tvHeaderTitle));
                // Header rows cannot be clicked: the adapter reports their positions as disabled.
                assertFalse(list.getAdapter().isEnabled(list.getFirstVisiblePosition() + i));
            } else {
                lines.add(text(row, R.id.tvStationShortName));
                // Every line row shows a time of two digits, a colon and two digits.
                assertTrue(text(row, R.id.tvStationTime).matches("\\d\\d:\\d\\d"));
                if (text(row, R.id.tvStationShortName).equals("M2")) {
                    // Named and coloured as the lines list and the map show M2.
                    assertEquals("Aviatorilor - Berceni", text(row, R.id.tvStationName));
                    // The text colour is compared as an ARGB int with full alpha.
                    assertEquals(0xff1565c0, ((TextView) row.findViewById(R.id.tvStationShortName)).getCurrentTextColor());
                }
            }
        }
        // Sets ignore order, but only laid-out rows are collected, so all three headers and all
        // six lines must be on screen for these to match.
        assertEquals(new HashSet<>(java.util.Arrays.asList(main.getString(R.string.route_type_bus),
                main.getString(R.string.route_type_metro), main.getString(R.string.route_type_trolleybus))), headers);
        assertEquals(new HashSet<>(java.util.Arrays.asList("61", "66", "69", "M2", "70", "79")), lines);
    }

    @Test
    public void theStarAddsAndRemovesTheStationFromTheFavourites() throws Exception {
        TransportUrbanActivity main = mainWithStations();
        StationDetailsActivity details = openDetails(main);
        ToggleButton star = details.findViewById(R.id.toggleStationFav);
        // A station that is not yet a favourite opens with the star unchecked.
        assertFalse(star.isChecked());

        star.performClick();
        // After one click, the stored favourites are exactly the station id as a string, "102".
        assertEquals("102", SessionManager.getFav());
        // Reopening through the marker builds a new details screen, which shows the stored state
        // as a checked star.
        ToggleButton again = openDetails(main).findViewById(R.id.toggleStationFav);
        assertTrue(again.isChecked());

        again.performClick();
        assertFalse(SessionManager.isFav("102"));
    }

    @Test
    public void theStationBecomesTheDestinationAndALineRowShowsThatLine() throws Exception {
        final TransportUrbanActivity main = mainWithStations();
        StationDetailsActivity details = openDetails(main);
        // Kept so the same details screen can be built again after this one finishes.
        Intent started = details.getIntent();
        // Setting the station as destination finishes the details screen, puts its name in the
        // arrival field and the B marker on its position, and turns on route display.
        details.findViewById(R.id.bSetSosisre).performClick();
        assertTrue(details.isFinishing());
        assertEquals("Universitate", text(main.getWindow().getDecorView(), R.id.etSosire));
        assertEquals(UNIVERSITATE, main.mapUtils.markerPointB.getPosition());
        assertTrue(main.modeDisplayRoute);
        // The route request's to parameter is the station's latitude and longitude joined by a
        // comma, here 44.4355,26.1015.
        MainScreen.waitFor(() -> StubServer.lastRequest("www.transit-api.example/api/itineraries-get.php") != null
                && "44.4355,26.1015".equals(StubServer.lastRequest("www.transit-api.example/api/itineraries-get.php").get("to")));

        StationDetailsActivity again = details(started);
        ListView list = again.findViewById(R.id.listStationDetails);
        // Stays -1 unless a laid-out row shows M2; if several do, the last one wins.
        int m2 = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvStationShortName) != null
                    && text(list.getChildAt(i), R.id.tvStationShortName).equals("M2")) {
                m2 = list.getFirstVisiblePosition() + i;
            }
        }
        // Clicking the M2 row finishes the details screen and switches the main screen from route
        // display to viewing that line.
        shadowOf(list).performItemClick(m2);
        assertTrue(again.isFinishing());
        assertTrue(main.modeViewLine);
        assertFalse(main.modeDisplayRoute);
        assertEquals("M2", text(main.getWindow().getDecorView(), R.id.etSearchLines));
        // The trips request must name the line as lineid mM2 for the bucuresti router.
        MainScreen.waitFor(() -> {
            Map<String, String> trips = StubServer.lastRequest("www.city-transit.example/api/lines-trips-get.php");
            return trips != null && "mM2".equals(trips.get("lineid")) && "bucuresti".equals(trips.get("router"));
        });
    }

    @Test
    public void theDrawerFavouritesListTheFavouriteStationsWithDistancesAndOpenTheirDetails() throws Exception {
        final TransportUrbanActivity main = mainWithStations();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // With no favourites stored, the screen opened from the drawer shows its empty message and
        // hides the loading view.
        drawer.getMenu().performIdentifierAction(R.id.drawer_favorite, 0);
        FavoriteActivity none = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvNoFav).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.loadingFavs).getVisibility());

        // A favourite that the server no longer has: the list loads empty.
        SessionManager.addToFav("999");
        // With only an id that the server does not return, loading ends and the list holds zero
        // rows.
        drawer.getMenu().performIdentifierAction(R.id.drawer_favorite, 0);
        final FavoriteActivity gone = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        MainScreen.waitFor(() -> gone.findViewById(R.id.loadingFavs).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) gone.findViewById(R.id.listFavStations)).getCount());
        // Removed again so that the next request asks only for 102 and 109.
        SessionManager.removeFromFav("999");

        SessionManager.addToFav("102");
        SessionManager.addToFav("109");
        drawer.getMenu().performIdentifierAction(R.id.drawer_favorite, 0);
        Intent favIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), favIntent.getComponent().getClassName());
        final FavoriteActivity favs = Robolectric.buildActivity(FavoriteActivity.class, favIntent).setup().visible().get();
        final ListView list = favs.findViewById(R.id.listFavStations);
        // Waits until both rows are laid out, since the stations arrive from the server.
        MainScreen.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, favs.findViewById(R.id.loadingFavs).getVisibility());
        // The ids reach the server comma-joined, in the order they were added.
        assertEquals("102,109", StubServer.lastRequest("www.transit-api.example/api/stops-fav-get.php").get("ids"));
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            names.add(text(list.getChildAt(i), R.id.tvStationName));
            // Here a space must come before km, a stricter check than the one on the details
            // screen.
            assertTrue(text(list.getChildAt(i), R.id.tvStationDistance).endsWith(" km"));
            // Every listed station shows its star checked.
            assertTrue(((ToggleButton) list.getChildAt(i).findViewById(R.id.toggleStationFav)).isChecked());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Universitate", "Tineretului")), names);

        // Row order is not assumed: Universitate's row index, 0 or 1, is found by its name.
        int universitate = text(list.getChildAt(0), R.id.tvStationName).equals("Universitate") ? 0 : 1;
        shadowOf(list).performItemClick(universitate);
        Intent started = shadowOf(favs).getNextStartedActivity();
        // Opened from the favourites, the intent carries fav true besides the station id.
        assertTrue(started.getBooleanExtra("fav", false));
        assertEquals(102, started.getIntExtra("station_id", 0));
        final StationDetailsActivity details = details(started);
        // The name may arrive after setup, so it is polled for.
        MainScreen.waitFor(() -> text(details.getWindow().getDecorView(), R.id.tvStationName).equals("Universitate"));
        // The same 9 entries appear as when the screen is opened from the marker.
        assertEquals(9, ((ListView) details.findViewById(R.id.listStationDetails)).getAdapter().getCount());
    }

    @Test
    public void theStationWhoseInfoWindowIsOpenStaysOnTheMapWhenTheLinesOpen() throws Exception {
        final TransportUrbanActivity main = mainWithStations();
        Marker universitate = stationMarker(main);
        tapMarker(main);
        MainScreen.waitFor(() -> mapView(main).findViewById(R.id.infoWindowContent).getVisibility() == View.VISIBLE);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_trails, 0);
        MainScreen.idle();
        // Opening the lines from the drawer leaves the tapped marker's info window open.
        assertTrue(universitate.isInfoWindowShown());

        // Cleared so that the wait below passes only on details fetched by the second tap.
        MapUtils.stationDetails = null;
        tapMarker(main);
        MainScreen.waitFor(() -> MapUtils.stationDetails != null);
        assertEquals("Universitate", MapUtils.stationDetails.name);
    }
}
