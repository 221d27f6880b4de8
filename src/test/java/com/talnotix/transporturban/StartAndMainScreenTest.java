/*
 * Robolectric tests of the intro launcher and the main map screen, run on one fixed small-phone
 * configuration. Tests drive the activities through MainScreen helpers, then wait on the static
 * TransportUrbanActivity.routers becoming non-null before asserting anything the city metadata
 * fills in. Other checks read shared state left behind by the app: rating preferences, the stub
 * server's last stop request, scheduled alarms and shown dialogs. Two private helpers pick the
 * current station markers from the tail of the marker list and check that they lie inside the
 * visible map bounds.
 */
package com.talnotix.transporturban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.talnotix.components.TUSlidingUpPanelLayout;
import com.talnotix.managers.SessionManager;
import com.talnotix.maps.TouchableMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/**
 * Every test runs with a 360 by 640 dp, xhdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAndMainScreenTest {

    /**
     * Finds a view by id inside the navigation drawer's first header view and casts it to
     * TextView; used for the city and language labels.
     */
    private static TextView headerText(TransportUrbanActivity main, int id) {
        return (TextView) ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(id);
    }

    @Test
    public void theLauncherShowsTheIntroOnceAndHandsTheDestinationOn() throws Exception {
        // Device setup comes first here because the second SplashActivity below depends on what
        // the first run and its start click leave behind.
        MainScreen.setUpDevice();
        // The extras give a named origin and a destination; only toLat is checked after the
        // handoff, and the origin returns later as pin A.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("from", "Obor").putExtra("fromLat", 44.4505)
                .putExtra("fromLng", 26.1275).putExtra("toLat", 44.4525).putExtra("toLng", 26.0855);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ViewPager pager = splash.findViewById(R.id.introPager);
        // The intro has three pages, and the first page's title is shown on open.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(splash.getString(R.string.intro_title1), ((TextView) splash.findViewById(R.id.tvIntroTitle)).getText().toString());

        // After this click, a second launch with a plain intent finishes at once, inflates no
        // pager and goes straight to the main screen, so the intro appears only once.
        splash.findViewById(R.id.bIntroStart).performClick();
        // The intent started by the click is kept and reused below to build the main screen, so
        // its extras carry over.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(TransportUrbanActivity.class.getName(), main.getComponent().getClassName());
        // A delta of 0 makes this an exact match on the destination latitude.
        assertEquals(44.4525, main.getDoubleExtra("toLat", 0), 0);

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(second.isFinishing());
        assertNull(second.findViewById(R.id.introPager));
        assertEquals(TransportUrbanActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // The route goes from the launch's origin, pin A with it, whatever the fix.
        TransportUrbanActivity screen = Robolectric.buildActivity(TransportUrbanActivity.class, main).setup().visible().get();
        // The city's metadata, which fills point A while stations show, comes before the fix.
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);
        // This fix at 44.4125, 26.1065 differs from the launch origin at 44.4505, 26.1275, which
        // is what lets the pin A check tell the two apart.
        MainScreen.giveFix(44.4125, 26.1065);
        // Advances the main looper clock by one second so that delayed posts run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.modeDisplayRoute);
        assertEquals(new LatLng(44.4505, 26.1275), screen.mapUtils.markerPointA.getPosition());
        // The search's answer is shown before the test ends, not in the next test's setup.
        MainScreen.waitForRoutes(screen);
    }

    @Test
    public void theMainScreenComesUpWithItsMapDrawerAndSearchBoxes() {
        // A plain intent carries no route extras, so the screen opens in its default state.
        TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        TouchableMapFragment map = (TouchableMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map);
        assertNotNull(map.getMap());
        assertEquals(View.VISIBLE, main.findViewById(R.id.etPlecare).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.etSosire).getVisibility());
        // The results panel starts hidden; the enum constants are compared by identity.
        assertTrue(((TUSlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState()
                == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN);
        assertNotNull(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.drawer_trails));
    }

    @Test
    public void theCityMetadataFillsTheDrawerAndAgenciesAndTheFifthOpenAsksForARating() throws Exception {
        // Seeding the counter with 4 makes this launch the fifth open, which the rating dialog
        // check below relies on.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.RATING_PREFS, 0).edit()
                .putInt(SessionManager.TIMES_OPENED_COUNTER, 4).commit();
        final TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        // The drawer header, city image and agency list are asserted only after the metadata has
        // loaded.
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);

        assertEquals("bucuresti", headerText(main, R.id.tvCity).getText().toString());
        assertNotNull(main.cityImage.getDrawable());
        LinearLayout agencies = main.findViewById(R.id.agContainer);
        // The container has two children and the second reads "Metrorex"; the first child is not
        // checked.
        assertEquals(2, agencies.getChildCount());
        assertEquals("Metrorex", ((TextView) agencies.getChildAt(1)).getText().toString());
        assertNotNull(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.drawer_tickets));

        AlertDialog rateDialog = null;
        // The rating prompt is found by comparing each shown dialog's message with d_rate_content
        // rather than taking the latest dialog, so other dialogs shown at startup don't matter;
        // the last match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && main.getString(R.string.d_rate_content).contentEquals(message.getText())) {
                rateDialog = (AlertDialog) dialog;
            }
        }
        assertNotNull(rateDialog);

        // "Rate now" clears the count of opens.
        rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        // The whole rating preferences file must be empty, not only the counter.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.RATING_PREFS, 0).getAll().isEmpty());
    }

    @Test
    public void theStationsOfTheVisibleRegionShowAsMarkersByType() throws Exception {
        final TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        MainScreen.giveFix(MainScreen.LAT, MainScreen.LNG);
        // Earlier camera positions asked too; wait for the stations of the region now shown,
        // Piata Unirii (at the fix) among them.
        MainScreen.waitFor(() -> shownStationsInside(main) && shownStations(main).stream()
                .anyMatch(m -> m.getPosition().equals(new LatLng(MainScreen.LAT, MainScreen.LNG))));

        // Bounds are read after the wait, so they belong to the region the last stop request
        // covered.
        LatLngBounds bounds = main.mapUtils.getCurrentBounds();
        // The recorded request's parameters come back as a map; the router plus the north and west
        // edges are compared, the coordinates to within 1e-9.
        Map<String, String> request = StubServer.lastRequest("www.city-transit.example/api/stops-get.php");
        assertEquals("bucuresti", request.get("router"));
        assertEquals(bounds.northeast.latitude, Double.parseDouble(request.get("n")), 1e-9);
        assertEquals(bounds.southwest.longitude, Double.parseDouble(request.get("w")), 1e-9);
    }

    /** The station markers on the map: the last ones added, one per station shown. */
    private static List<Marker> shownStations(TransportUrbanActivity main) {
        // Reads the activity's private "stations" list by reflection; its size gives how many
        // markers to take from the end, e.g. 30 markers and 12 stations give subList(18, 30).
        List<Marker> all = main.mapUtils.markersStations;
        List<?> stations = ReflectionHelpers.getField(main, "stations");
        // A null station list yields an empty sublist rather than null.
        return stations == null ? all.subList(0, 0) : all.subList(all.size() - stations.size(), all.size());
    }

    private static boolean shownStationsInside(TransportUrbanActivity main) {
        // True only when at least one station marker is shown and all of them lie within the
        // bounds; a marker on an edge counts as inside, and an empty list gives false so the wait
        // keeps polling.
        LatLngBounds bounds = main.mapUtils.getCurrentBounds();
        List<Marker> shown = shownStations(main);
        for (Marker marker : shown) {
            LatLng at = marker.getPosition();
            if (at.latitude > bounds.northeast.latitude || at.latitude < bounds.southwest.latitude
                    || at.longitude > bounds.northeast.longitude || at.longitude < bounds.southwest.longitude) {
                return false;
            }
        }
        return !shown.isEmpty();
    }

    @Test
    public void aFixFillsPointAAndTheLocationButtonCentresOrAsksForLocation() throws Exception {
        final TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        MainScreen.giveFix(MainScreen.LAT, MainScreen.LNG);
        LatLng fix = new LatLng(MainScreen.LAT, MainScreen.LNG);

        // The start box shows the current_location string, not coordinates.
        assertEquals(main.getString(R.string.current_location), ((TextView) main.findViewById(R.id.etPlecare)).getText().toString());
        assertEquals(fix, main.mapUtils.markerPointA.getPosition());
        assertEquals(fix, main.mapUtils.getCenter());

        // Moving the camera to 44.40, 26.05 at zoom 12 makes the button's recentring observable:
        // afterwards the centre is the fix again, at zoom 16.
        main.mapUtils.setCenter(new LatLng(44.40, 26.05), 12f);
        main.findViewById(R.id.location_fab).performClick();
        MainScreen.idle();
        assertEquals(fix, main.mapUtils.getCenter());
        assertEquals(16, main.mapUtils.getCurrentZoom());

        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the same button shows the
        // w_location_content dialog instead of recentring.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.location_fab).performClick();
        MainScreen.idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.w_location_content), message.getText().toString());
    }

    @Test
    public void aKnownFixFillsPointAOnceAndLaterFixesLeaveTheTypedStart() throws Exception {
        // The fix is given before the activity is built, so the known location fills point A while
        // the screen starts, not from a later update.
        MainScreen.setUpDevice();
        MainScreen.giveFix(MainScreen.LAT, MainScreen.LNG);
        final TransportUrbanActivity main = MainScreen.start(new Intent(Intent.ACTION_MAIN)).get();
        TextView start = main.findViewById(R.id.etPlecare);
        assertEquals(main.getString(R.string.current_location), start.getText().toString());
        // The city's metadata, once it comes, fills point A too; type after it.
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);

        // The first key clears "my location"; the typed start is left without a point.
        start.requestFocus();
        // "l" is the first edit after focus, then the full name is typed; the later fix at
        // 44.4355, 26.1015 must leave that text alone.
        start.setText("l");
        start.setText("lipscani");
        MainScreen.giveFix(44.4355, 26.1015);
        assertEquals("lipscani", start.getText().toString());
    }

    @Test
    public void theDrawerHeaderChangesLanguageByRestartingAndMovesToThePickedCity() throws Exception {
        final TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);

        headerText(main, R.id.tvCity).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        // Stays -1 if no city is named "Iasi", and the item click below would then fail.
        int iasi = -1;
        for (int i = 0; i < cities.getListView().getAdapter().getCount(); i++) {
            if (((com.talnotix.entities.City) cities.getListView().getAdapter().getItem(i)).name.equals("Iasi")) {
                iasi = i;
            }
        }
        shadowOf(cities.getListView()).performItemClick(iasi);
        MainScreen.idle();
        // The list entry is named "Iasi", while the router and the header label use "iasi".
        assertEquals("iasi", main.currentRouter);
        assertEquals("iasi", headerText(main, R.id.tvCity).getText().toString());

        headerText(main, R.id.tvLanguage).performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // NoExit is installed only around the click, and the previous manager is restored in
        // finally so later tests run without it.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            // Position 1 is the entry that stores the language "en".
            shadowOf(languages.getListView()).performItemClick(1);
        } catch (SecurityException exited) {
            // restartFullApplication ends the process once the restart is scheduled.
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("en", SessionManager.getLanguage());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The pending intent of the next scheduled alarm targets SplashActivity, so the restart
        // goes back through the launcher.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aConnectionThatComesBackReloadsTheMissingMetadata() throws Exception {
        MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);
        // Clearing routers and setting metadataMissing recreates a failed load in the static
        // fields; the connectivity broadcast below is then the only trigger left for a reload.
        TransportUrbanActivity.routers = null;
        TransportUrbanActivity.metadataMissing = true;

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);
        // A reload is shown by routers coming back with an "iasi" entry.
        assertTrue(TransportUrbanActivity.routers.containsKey("iasi"));
    }

    /** Stops System.exit, as a restarting app calls it. */
    private static class NoExit extends SecurityManager {
        /**
         * Turns System.exit into a SecurityException that carries the exit status, which the
         * language test catches.
         */
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        /**
         * Left empty so every other permission check passes and only exiting is blocked while
         * NoExit is installed.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }
}
