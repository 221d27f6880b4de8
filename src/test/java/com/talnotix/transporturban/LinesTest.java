/*
 * Checks the lines feature of the main screen, from the drawer's trails item through the
 * expandable list of lines to a chosen line's trips on the map. Each test launches the app with a
 * GPS fix, so the city is known before the lines are fetched from StubServer. viewM2 filters the
 * list to M2, opens it, and waits until both trip pages exist and the panel has slid up. The map's
 * drawn shapes are read through the map object's private polylines field. Because the sliding
 * panel only moves in computeScroll, slide plays it frame by frame after each change.
 */
package com.talnotix.transporturban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyvinor.transport.transporturban.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.talnotix.components.TUSlidingUpPanelLayout;
import com.talnotix.tucore.net.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/**
 * Pins the screen at 360×640 dp, xhdpi, so rows and pages measure the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LinesTest {

    /** Metro M2 in the stand-in data, from its northern end. */
    private static final List<String> M2 = Arrays.asList("Aviatorilor", "Piata Victoriei", "Piata Romana", "Universitate",
            "Piata Unirii", "Tineretului", "Eroii Revolutiei", "Piata Sudului", "Berceni");

    private static TransportUrbanActivity launch() throws Exception {
        TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        // The fix is given before the wait, so the city comes from the location rather than from
        // the map centre.
        MainScreen.giveFix(MainScreen.LAT, MainScreen.LNG);
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);
        return main;
    }

    /** Taps the drawer's lines item and waits for the list. */
    private static ExpandableListView openLines(TransportUrbanActivity main) throws Exception {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_trails, 0);
        ExpandableListView list = main.findViewById(R.id.expandableListLines);
        // The loading view turns GONE once the reply has filled the list, so the list is only read
        // after that.
        MainScreen.waitFor(() -> main.findViewById(R.id.loadingLines).getVisibility() == View.GONE);
        return list;
    }

    /** Types "M2" and taps the one line left; returns the pager once both trips are in and the panel is up. */
    private static ViewPager viewM2(TransportUrbanActivity main, ExpandableListView list) throws Exception {
        ((EditText) main.findViewById(R.id.etSearchLines)).setText("M2");
        MainScreen.idle();
        // After the M2 filter, position 0 is the group header and position 1 is the only line row
        // left.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The pager gets one child page for each direction of the line, so two children mean both
        // trips have been built.
        MainScreen.waitFor(() -> pager.getChildCount() == 2);
        slide((TUSlidingUpPanelLayout) main.findViewById(R.id.sliding_layout));
        return pager;
    }

    /**
     * Plays the panel's slide frame by frame: the panel moves in computeScroll, which a display
     * calls as it draws, and Robolectric draws nothing.
     */
    private static void slide(TUSlidingUpPanelLayout panel) {
        // 60 frames of 16 ms advance the looper by 960 ms. Each frame calls computeScroll once,
        // which moves the panel one step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
        MainScreen.idle();
    }

    /**
     * Collects the text of each shown TextView, depth first, parent before children, so the list
     * follows the on-screen order of a simple layout.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Map<Polyline, PolylineOptions> polylinesOnMap(TransportUrbanActivity main) {
        // The keys are the polylines on the map and the values the options each was drawn with.
        return ReflectionHelpers.getField(main.mapUtils.getMap(), "polylines");
    }

    @Test
    public void theTrailsItemListsTheCitysLinesByAgencyAndTypeAndTypingFiltersThem() throws Exception {
        TransportUrbanActivity main = launch();
        ExpandableListView list = openLines(main);
        // The lines request carries the current city's router id, which came from the fix given in
        // launch.
        assertEquals("bucuresti", StubServer.lastRequest("www.transit-api.example/api/v2-lines-get.php/").get("router"));
        assertEquals(main.getString(R.string.lines_title), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        // Tram, metro, bus and trolleybus: STB runs all but the metro.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        // Group 1 is expanded so that its lines show in the list; shown then begins with group 0's
        // headers and group 1's headers and rows.
        list.expandGroup(1);
        MainScreen.idle();
        List<String> shown = texts(list);
        assertEquals(Arrays.asList("STB", main.getString(R.string.route_type_tram), "Metrorex", main.getString(R.string.route_type_metro), "M1"),
                shown.subList(0, 5));
        // Index 5 is skipped, and the entries from 6 to 8 are M2's number, its two ends, and the
        // next line's number.
        assertEquals(Arrays.asList("M2", "Aviatorilor - Berceni", "M3"), shown.subList(6, 9));

        ((EditText) main.findViewById(R.id.etSearchLines)).setText("10");
        MainScreen.idle();
        // Tram 10 and the buses 101-106; every group left is expanded.
        assertEquals(Arrays.asList("STB", main.getString(R.string.route_type_tram), "10", "Grozavesti - Piata Iancului",
                "STB", main.getString(R.string.route_type_bus), "101", "Piata Rosetti - Piata Iancului", "102", "Timpuri Noi - Piata Muncii",
                "104", "Piata Unirii - Piata Alba Iulia", "105", "Piata Victoriei - Basarab", "106", "Lujerului"), texts(list));
    }

    @Test
    public void aLineShowsAPagePerDirectionWithItsStationsAndItsPathAndStopsOnTheMap() throws Exception {
        TransportUrbanActivity main = launch();
        ViewPager pager = viewM2(main, openLines(main));
        // Opening the line asks for its trips with the line's id, which carries an m prefix.
        assertEquals("mM2", StubServer.lastRequest("www.city-transit.example/api/lines-trips-get.php").get("lineid"));

        List<String> outbound = texts(pager.getChildAt(0));
        // The first text on each page is the trip's ends followed by the direction label. The
        // return page's ends are the outbound ones reversed.
        assertEquals("Aviatorilor - Berceni (" + main.getString(R.string.lines_tur) + ")", outbound.get(0));
        // The outbound page shows the trip's time and distance, then one row for each of the nine
        // stations in order.
        assertEquals(Arrays.asList("35 min", "11.73 km"), outbound.subList(1, 3));
        assertEquals(M2, outbound.subList(3, outbound.size()));
        assertEquals("Berceni - Aviatorilor (" + main.getString(R.string.lines_retur) + ")", texts(pager.getChildAt(1)).get(0));

        List<LatLng> stops = new ArrayList<>();
        for (Marker marker : main.mapUtils.markersStops) {
            stops.add(marker.getPosition());
        }
        // One stop marker is placed for each M2 station, starting from Aviatorilor.
        assertEquals(M2.size(), stops.size());
        assertEquals(new LatLng(44.4625, 26.0855), stops.get(0));
        // The return trip in grey, the outbound one over it with its border.
        List<PolylineOptions> lines = new ArrayList<>(polylinesOnMap(main).values());
        // There are three shapes: index 2 is the outbound line drawn last, and its points coincide
        // with the stop markers one for one, to within 1e-6 degrees.
        assertEquals(3, lines.size());
        List<LatLng> path = lines.get(2).getPoints();
        assertEquals(stops.size(), path.size());
        for (int i = 0; i < path.size(); i++) {
            assertEquals(stops.get(i).latitude, path.get(i).latitude, 1e-6);
            assertEquals(stops.get(i).longitude, path.get(i).longitude, 1e-6);
        }
        assertEquals(0xff1565c0, lines.get(2).getColor());
    }

    @Test
    public void aStationTapCentresItsMarkerAndOpensItsInfoWindow() throws Exception {
        TransportUrbanActivity main = launch();
        ViewPager pager = viewM2(main, openLines(main));
        ListView stations = pager.getChildAt(0).findViewById(R.id.routeDetails);
        List<String> done = new CopyOnWriteArrayList<>();
        // The listener records each finished request's URL, so the test can wait until the station
        // fetch has fully finished.
        RequestQueue.RequestFinishedListener<Object> finished = request -> done.add(request.getUrl());
        VolleySingleton.getInstance().getRequestQueue().addRequestFinishedListener(finished);
        // Row 2 on the outbound page is Piata Romana, the third station in the list.
        shadowOf(stations).performItemClick(2);
        MainScreen.idle();

        Marker romana = main.mapUtils.markersStops.get(2);
        assertEquals(new LatLng(44.4465, 26.0975), romana.getPosition());
        // The tap centres the map exactly on the marker at zoom 13, and opens its info window.
        assertEquals(romana.getPosition(), main.mapUtils.getCenter());
        assertEquals(13, main.mapUtils.getCurrentZoom());
        assertTrue(romana.isInfoWindowShown());
        // The station's info window.
        assertTrue(main.findViewById(R.id.map).findViewById(R.id.tvStationName) != null);
        // Its details are fetched; waiting for the fetch to finish leaves no request behind in the app's queue.
        MainScreen.waitFor(() -> done.contains("http://www.transit-api.example/api/stops-details-get.php?id=110"));
        // Removing the listener keeps it from collecting requests made by later tests through the
        // shared queue.
        VolleySingleton.getInstance().getRequestQueue().removeRequestFinishedListener(finished);
    }

    @Test
    public void backLeavesTheLineSearchThePanelTheLineAndThenTheScreen() throws Exception {
        TransportUrbanActivity main = launch();
        TUSlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        ExpandableListView list = openLines(main);
        // Back from the open lines list hides it and brings back the route search panel.
        main.onBackPressed();
        assertFalse(list.isShown());
        assertTrue(main.findViewById(R.id.searchRoutesPanel).isShown());

        viewM2(main, openLines(main));
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        // Focusing the search box hides the panel, and Back then restores it to collapsed with the
        // stops still on the map.
        main.findViewById(R.id.etSearchLines).requestFocus();
        slide(panel);
        assertEquals(PanelState.HIDDEN, panel.getPanelState());
        main.onBackPressed();
        slide(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(M2.size(), main.mapUtils.markersStops.size());

        // From expanded, Back only collapses the panel.
        panel.setPanelState(PanelState.EXPANDED);
        slide(panel);
        main.onBackPressed();
        slide(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());

        // From collapsed, Back closes the line. The panel is hidden, the stop markers and
        // polylines are cleared, and the route search returns while the activity stays open.
        main.onBackPressed();
        slide(panel);
        assertEquals(PanelState.HIDDEN, panel.getPanelState());
        assertTrue(main.mapUtils.markersStops.isEmpty());
        assertTrue(polylinesOnMap(main).isEmpty());
        assertTrue(main.findViewById(R.id.searchRoutesPanel).isShown());
        assertFalse(main.isFinishing());

        // Only with no line, list or panel left does Back finish the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
