/*
 * Exercises the main screen's route search against StubServer's Bucharest data. The tests cover
 * suggestions and history as you type, geocoding on Enter or when leaving a box, long presses and
 * drags that set the ends, the itinerary pager and its lines on the map, the search settings, and
 * the bike and taxi tabs. start launches the app, with or without a GPS fix, and waits for the
 * city metadata. routeToRomana builds the common state of a finished search from the fix to Piata
 * Romana. Request parameters are checked through StubServer.lastRequest. Tests that register their
 * own reply restart StubServer in a finally block.
 */
package com.talnotix.transporturban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvinor.transport.transporturban.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.talnotix.entities.Suggestion;
import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tucore.entities.Link;
import com.talnotix.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RouteSearchTest {

    /**
     * This is the key under which StubServer.lastRequest returns the parameters of the latest
     * itinerary search.
     */
    private static final String ITINERARIES = "www.transit-api.example/api/itineraries-get.php";
    /** Stations of the stand-in data (Bucharest). */
    private static final LatLng UNIRII = new LatLng(44.4275, 26.1025), ROMANA = new LatLng(44.4465, 26.0975),
            UNIVERSITATE = new LatLng(44.4355, 26.1015);

    /**
     * Without a fix, point A stays empty until a box is geocoded. With one, point A is the
     * device's location at Piata Unirii.
     */
    private static TransportUrbanActivity start(boolean fix) throws Exception {
        TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        if (fix) {
            MainScreen.giveFix(MainScreen.LAT, MainScreen.LNG);
        }
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);
        return main;
    }

    /** Focuses the box (if it is not) and types the text, each time up to the suggestions' reply. */
    private static void type(TransportUrbanActivity main, int box, String text) throws Exception {
        EditText editText = main.findViewById(box);
        final ListView list = main.findViewById(R.id.listSuggestions);
        // Focusing an empty box also loads a list of suggestions, so the test waits for that reply
        // first; otherwise it could satisfy the wait that follows the typing.
        if (!editText.hasFocus()) {
            final Object before = list.getAdapter();
            editText.requestFocus();
            // Each reply installs a new adapter, so the wait is on the adapter object changing. If
            // it never changes, waitFor fails with "timed out" after 30 s.
            MainScreen.waitFor(() -> list.getAdapter() != before);
        }
        final Object before = list.getAdapter();
        editText.setText(text);
        MainScreen.waitFor(() -> list.getAdapter() != before);
    }

    private static void enter(TransportUrbanActivity main, int box) {
        EditText editText = main.findViewById(box);
        // A full key press, down then up, as a keyboard sends it.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static String text(TransportUrbanActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** As the app sends a point. */
    private static String point(LatLng at) {
        // The coordinates are joined with Double.toString, so UNIRII becomes "44.4275,26.1025",
        // the form found in the from and to parameters.
        return at.latitude + "," + at.longitude;
    }

    @SuppressWarnings("unchecked")
    private static Map<Polyline, PolylineOptions> polylines(TransportUrbanActivity main) {
        return (Map<Polyline, PolylineOptions>) ReflectionHelpers.getField(main.mapUtils.getMap(), "polylines");
    }

    @Test
    public void typingListsMatchingStopsAndHistoryAndATapFillsTheBox() throws Exception {
        // The history is written to preferences before launch: a single entry, which the screen
        // later lists after newer picks.
        RuntimeEnvironment.getApplication().getSharedPreferences("historyPref", 0).edit()
                .putString("historyPrefList", "[{\"type\":2,\"name\":\"Gara de Nord\",\"lat\":\"44.4465\",\"lng\":\"26.0735\"}]").commit();
        final TransportUrbanActivity main = start(true);
        final ListView list = main.findViewById(R.id.listSuggestions);

        type(main, R.id.etSosire, "piata r");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(main.modeSearch);
        // The suggestions request carries the typed text as given, the current router, and the
        // language.
        Map<String, String> request = StubServer.lastRequest("www.transit-api.example/api/suggestions-get.php");
        assertEquals("piata r", request.get("input"));
        assertEquals("bucuresti", request.get("router"));
        assertEquals("ro", request.get("lang"));
        Suggestion romana = (Suggestion) list.getAdapter().getItem(1);
        assertEquals("Piata Romana", romana.name);
        // The reply lists two matches, and the second one, Piata Romana, has type 4.
        assertEquals(4, romana.type);

        shadowOf(list).performItemClick(1);
        MainScreen.idle();
        assertEquals("Piata Romana", text(main, R.id.etSosire));
        // Tapping a suggestion fills the box with its name and places pin B at its coordinates.
        assertEquals(ROMANA, main.mapUtils.markerPointB.getPosition());

        // Blank: "my location", then the history, newest first.
        type(main, R.id.etSosire, "");
        // Emptying the box lists three entries: one of type 1 first, then Piata Romana, which was
        // just picked and now heads the history as type 2, then the older Gara de Nord.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, ((Suggestion) list.getAdapter().getItem(0)).type);
        Suggestion history = (Suggestion) list.getAdapter().getItem(1);
        assertEquals("Piata Romana", history.name);
        assertEquals(2, history.type);
        assertEquals("Gara de Nord", ((Suggestion) list.getAdapter().getItem(2)).name);

        // Box A holds "my location"; a picked entry of the history replaces it, and a keystroke
        // then edits that entry.
        final Object before = list.getAdapter();
        main.findViewById(R.id.etPlecare).requestFocus();
        MainScreen.waitFor(() -> list.getAdapter() != before);
        int picked = 0;
        // The loop picks the first type 2 entry and does not assume a fixed position, so the test
        // holds wherever box A's list puts the history.
        while (((Suggestion) list.getAdapter().getItem(picked)).type != 2) {
            picked++;
        }
        shadowOf(list).performItemClick(picked);
        MainScreen.idle();
        // The picked history entry is Piata Romana, so pin A moves there.
        assertEquals(ROMANA, main.mapUtils.markerPointA.getPosition());
        type(main, R.id.etPlecare, "Piata Romana 1");
        assertEquals("Piata Romana 1", text(main, R.id.etPlecare));
    }

    @Test
    public void enterGeocodesTheTextLongPressesSetTheEndsAndADragRoutesAgain() throws Exception {
        final TransportUrbanActivity main = start(false);

        // Box A by its text while B is empty: the map rests on Strada Lipscani, in Bucharest.
        type(main, R.id.etPlecare, "lipscani");
        enter(main, R.id.etPlecare);
        MainScreen.waitFor(() -> main.mapUtils.markerPointA != null);
        // Enter geocodes box A's text. The result becomes pin A, and the map centre equals that
        // pin.
        assertEquals(new LatLng(44.4315, 26.1005), main.mapUtils.markerPointA.getPosition());
        assertEquals(main.mapUtils.markerPointA.getPosition(), main.mapUtils.getCenter());

        // A long press in place, with no drag, sets point B. The box is then filled with the
        // station's name and an itinerary search follows.
        MainScreen.press(main, UNIRII, UNIRII);
        MainScreen.waitFor(() -> text(main, R.id.etSosire).equals("Piata Unirii"));
        MainScreen.waitForRoutes(main);
        assertEquals(point(main.mapUtils.markerPointB.getPosition()), StubServer.lastRequest(ITINERARIES).get("to"));
        assertEquals("bucuresti", StubServer.lastRequest(ITINERARIES).get("router"));

        // Pressing at Unirii and lifting at Universitate drags pin B: press holds the pin's offset
        // above the point, then moves and lifts there. The drag updates box B and searches again
        // with the new to.
        MainScreen.press(main, UNIRII, UNIVERSITATE);
        MainScreen.waitFor(() -> text(main, R.id.etSosire).equals("Universitate"));
        assertEquals(point(main.mapUtils.markerPointB.getPosition()), StubServer.lastRequest(ITINERARIES).get("to"));

        type(main, R.id.etPlecare, "nowhere");
        enter(main, R.id.etPlecare);
        // A failed geocode shows the error icon for box A and removes pin A.
        MainScreen.waitFor(() -> main.findViewById(R.id.ivPointAError).getVisibility() == View.VISIBLE);
        // The geocoding query is the typed text with the city's name appended after a comma.
        assertEquals("nowhere, Bucuresti", StubServer.lastRequest("www.geo-service.example/api/nominatimGeocode").get("q"));
        assertNull(main.mapUtils.markerPointA);

        type(main, R.id.etPlecare, "magheru");
        enter(main, R.id.etPlecare);
        MainScreen.waitFor(() -> main.mapUtils.markerPointA != null);
        assertEquals(new LatLng(44.4445, 26.0985), main.mapUtils.markerPointA.getPosition());
        // The search with the new pin A is sent only after the geocode reply, so the test waits
        // for a request whose from matches that point.
        MainScreen.waitFor(() -> "44.4445,26.0985".equals(StubServer.lastRequest(ITINERARIES).get("from")));
    }

    @Test
    public void leavingABoxGeocodesItsNewTextOntoItsOwnPin() throws Exception {
        final TransportUrbanActivity main = start(false);
        type(main, R.id.etPlecare, "lipscani");
        enter(main, R.id.etPlecare);
        MainScreen.waitFor(() -> main.mapUtils.markerPointA != null);

        // Typed again after the Enter, then left for the other box.
        type(main, R.id.etPlecare, "magheru");
        // Moving the focus to box B geocodes box A's changed text, so pin A moves from Lipscani to
        // Magheru.
        main.findViewById(R.id.etSosire).requestFocus();
        LatLng magheru = new LatLng(44.4445, 26.0985);
        MainScreen.waitFor(() -> main.mapUtils.markerPointA != null && magheru.equals(main.mapUtils.markerPointA.getPosition()));

        // Box B left with Back, not for box A: its point is pin B.
        type(main, R.id.etSosire, "lipscani");
        // Back leaves box B without focusing A, yet B's text is still geocoded onto pin B, and pin
        // A is left where it was.
        main.onBackPressed();
        MainScreen.waitFor(() -> main.mapUtils.markerPointB != null);
        assertEquals(new LatLng(44.4315, 26.1005), main.mapUtils.markerPointB.getPosition());
        assertEquals(magheru, main.mapUtils.markerPointA.getPosition());
    }

    /** With a fix at Piata Unirii (point A), the map moved to Piata Romana, where a long press sets B and searches. */
    private static TransportUrbanActivity routeToRomana() throws Exception {
        final TransportUrbanActivity main = start(true);
        // The map is centred on ROMANA at zoom 15 first, so the press lands on that point's screen
        // position.
        main.mapUtils.setCenter(ROMANA, 15f);
        MainScreen.press(main, ROMANA, ROMANA);
        MainScreen.waitForRoutes(main);
        return main;
    }

    private static View page(TransportUrbanActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The page is reached through its fragment from the pager's adapter, by page index.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    /** The colours of the lines on the map, in drawing order. */
    private static List<Integer> lineColours(TransportUrbanActivity main) {
        List<Integer> colours = new ArrayList<>();
        for (PolylineOptions line : polylines(main).values()) {
            colours.add(line.getColor());
        }
        return colours;
    }

    @Test
    public void bothEndsFillThePanelWithItinerariesDrawnOnTheMap() throws Exception {
        final TransportUrbanActivity main = routeToRomana();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // This reply yields five pages, counting the bike and taxi itineraries that have their own
        // tabs.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPagerIndicator).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutItTabs).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabBike).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabTaxi).getVisibility());
        Map<String, String> request = StubServer.lastRequest(ITINERARIES);
        // With a fix, from is the device's point at Piata Unirii.
        assertEquals(point(UNIRII), request.get("from"));
        assertEquals("bucuresti", request.get("router"));

        // The metro from Piata Unirii: walk, M2, walk; its lines over the others' grey ones.
        Itinerary first = main.getCurrentItinerary();
        assertEquals("M2", first.legs.get(1).route);
        View page = page(main, 0);
        // Integer division keeps only whole minutes. A duration of 1530 would show as "25 min".
        assertEquals(first.duration / 60 + " min", ((TextView) page.findViewById(R.id.tvRouteTime)).getText().toString());
        // The first itinerary has three legs, with one summary item and one detail row for each.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layoutRouteSummary)).getChildCount());
        ListView legs = page.findViewById(R.id.routeDetails);
        assertEquals(3, legs.getAdapter().getCount());
        int grey = main.getResources().getColor(com.talnotix.tutaxiintegration.R.color.polyline_default_color);
        // The grey is read from the taxi integration module's resources, since the screen draws
        // the other itineraries' legs in it.
        assertLines(main, 0, grey);

        // Turning the page makes that itinerary current and redraws the lines with it in colour.
        pager.setCurrentItem(1);
        MainScreen.idle();
        Itinerary second = main.getCurrentItinerary();
        assertEquals(itineraries(main).get(1), second);
        assertLines(main, 1, grey);

        // A tap on the ride zooms the map to it.
        ListView secondLegs = page(main, 1).findViewById(R.id.routeDetails);
        // Row 1 on the second page is its ride. Each decoded point of that leg's geometry must lie
        // within the visible bounds, at zoom 15 or closer.
        shadowOf(secondLegs).performItemClick(1);
        MainScreen.idle();
        LatLngBounds visible = main.mapUtils.getCurrentBounds();
        for (LatLng at : PolyUtil.decode(second.legs.get(1).geometry)) {
            assertTrue(at.latitude <= visible.northeast.latitude && at.latitude >= visible.southwest.latitude
                    && at.longitude <= visible.northeast.longitude && at.longitude >= visible.southwest.longitude);
        }
        assertTrue(main.mapUtils.getCurrentZoom() >= 15);
    }

    @Test
    public void eachResultShowsTheTabsOfItsOwnBikeAndTaxiItineraries() throws Exception {
        final TransportUrbanActivity main = routeToRomana();
        List<Itinerary> found = itineraries(main);
        try {
            // A reply whose one offer is the taxi, then one without offers, then the server's.
            reply(found.get(0), found.get(found.size() - 1));
            // Reversing the route is used only to trigger a new search that picks up the
            // registered reply.
            main.findViewById(R.id.bReverseRoute).performClick();
            MainScreen.waitForRoutes(main);
            assertEquals(View.VISIBLE, main.findViewById(R.id.layoutItTabs).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.tabBike).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.tabTaxi).getVisibility());

            reply(found.get(0));
            main.findViewById(R.id.bReverseRoute).performClick();
            MainScreen.waitForRoutes(main);
            // With no offers, the tab row is hidden. It stays hidden after box B is focused and
            // Back is pressed.
            assertEquals(View.GONE, main.findViewById(R.id.layoutItTabs).getVisibility());
            main.findViewById(R.id.etSosire).requestFocus();
            main.onBackPressed();
            assertEquals(View.GONE, main.findViewById(R.id.layoutItTabs).getVisibility());
        } finally {
            StubServer.start();
        }
        main.findViewById(R.id.bReverseRoute).performClick();
        MainScreen.waitForRoutes(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabBike).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabTaxi).getVisibility());
    }

    /** The itineraries endpoint answers these. */
    private static void reply(Itinerary... itineraries) {
        // The itineraries are serialised with Gson inside the reply's status and data wrapper.
        String body = "{\"status\":\"ok\",\"data\":{\"itineraries\":" + new Gson().toJson(itineraries) + "}}";
        StubServer.register(ITINERARIES, exchange -> StubServer.reply(exchange, 200, "application/json", body));
    }

    private static List<Itinerary> itineraries(TransportUrbanActivity main) {
        return ReflectionHelpers.getField(main, "itineraries");
    }

    /** The other itineraries' legs in grey, then each leg of the current one: a border and the line in its colour. */
    private static void assertLines(TransportUrbanActivity main, int current, int grey) {
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < itineraries(main).size(); i++) {
            if (i != current) {
                expected.addAll(Collections.nCopies(itineraries(main).get(i).legs.size(), grey));
            }
        }
        for (Link leg : itineraries(main).get(current).legs) {
            // routeColor is stored without a leading #, so one is added before parsing. The border
            // is the colour shaded by 0.7.
            int colour = Color.parseColor("#" + leg.routeColor);
            expected.add(Utils.shadeColor(colour, 0.7));
            expected.add(colour);
        }
        assertEquals(expected, lineColours(main));
    }

    @Test
    public void anEmptyReplyShowsNoRouteAndAFailedRequestNoConnection() throws Exception {
        final TransportUrbanActivity main = start(true);
        // No itinerary is found for a point this far out, so the error view shows the no-route
        // title and the loading view is gone.
        LatLng outside = new LatLng(44.50, 26.25);
        main.mapUtils.setCenter(outside, 15f);
        MainScreen.press(main, outside, outside);
        MainScreen.waitFor(() -> main.findViewById(R.id.RouteOverviewError).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.w_no_route), text(main, R.id.tvErrorTitle));
        assertEquals(View.GONE, main.findViewById(R.id.RouteOverviewLoading).getVisibility());

        // A 503 reply makes the request fail, which gives the no-connection title instead of
        // no-route.
        StubServer.register(ITINERARIES, exchange -> StubServer.reply(exchange, 503, "text/plain", "down"));
        try {
            main.findViewById(R.id.bReverseRoute).performClick();
            MainScreen.waitFor(() -> main.getString(R.string.w_noconnection).equals(text(main, R.id.tvErrorTitle)));
            assertEquals(View.VISIBLE, main.findViewById(R.id.RouteOverviewError).getVisibility());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void swappingAndEachSettingSearchAgainWithIt() throws Exception {
        final TransportUrbanActivity main = routeToRomana();
        final String romana = point(main.mapUtils.markerPointB.getPosition());

        // Swapping exchanges the two boxes' texts and moves pin B to the fix, then searches from
        // Romana to Unirii.
        main.findViewById(R.id.bReverseRoute).performClick();
        assertEquals("Piata Romana", text(main, R.id.etPlecare));
        assertEquals(main.getString(R.string.current_location), text(main, R.id.etSosire));
        assertEquals(UNIRII, main.mapUtils.markerPointB.getPosition());
        MainScreen.waitForRoutes(main);
        assertEquals(romana, StubServer.lastRequest(ITINERARIES).get("from"));
        assertEquals(point(UNIRII), StubServer.lastRequest(ITINERARIES).get("to"));

        // Without Metrorex's lines the itineraries take none.
        main.findViewById(R.id.searchSettings).performClick();
        // A second on the looper lets the settings view open before its checkboxes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup agencies = main.findViewById(R.id.agContainer);
        assertEquals("Metrorex", ((CheckBox) agencies.getChildAt(1)).getText().toString());
        // Clicking the Metrorex checkbox unchecks it. The next search sends its id in
        // bannedAgencies, and no leg then uses SUBWAY.
        agencies.getChildAt(1).performClick();
        MainScreen.waitForRoutes(main);
        assertEquals("metrorex", StubServer.lastRequest(ITINERARIES).get("bannedAgencies"));
        assertEquals("TROLLEYBUS", main.getCurrentItinerary().legs.get(1).mode);
        for (Itinerary itinerary : itineraries(main)) {
            for (Link leg : itinerary.legs) {
                assertTrue(!"SUBWAY".equals(leg.mode));
            }
        }

        main.findViewById(R.id.rbDirecta).performClick();
        MainScreen.waitForRoutes(main);
        // Choosing the direct option sends routeType 2.
        assertEquals("2", StubServer.lastRequest(ITINERARIES).get("routeType"));

        SeekBar walk = main.findViewById(R.id.sbWalk);
        long down = SystemClock.uptimeMillis();
        // A press and release at the bar's left edge sets its lowest value. The screen shows that
        // value as 0.5, and the search sends it as maxWalk.
        walk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, walk.getHeight() / 2f, 0));
        walk.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 0, walk.getHeight() / 2f, 0));
        assertEquals("0.5", text(main, R.id.tvWalkKm));
        MainScreen.waitForRoutes(main);
        assertEquals("0.5", StubServer.lastRequest(ITINERARIES).get("maxWalk"));

        main.findViewById(R.id.layoutRouteTime).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The two pickers are found through the TimePicker's parent, which holds the time picker
        // at index 0 and the date picker at index 1.
        ViewGroup pickers = (ViewGroup) findIn(dialog.getWindow().getDecorView(), TimePicker.class).getParent();
        TimePicker timePicker = (TimePicker) pickers.getChildAt(0);
        DatePicker datePicker = (DatePicker) pickers.getChildAt(1);
        timePicker.setHour(7);
        timePicker.setMinute(30);
        // DatePicker months count from zero, so month 0 is sent as 1 in the date parameter and
        // shown zero-padded on screen. The time is sent without padding.
        datePicker.updateDate(2030, 0, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.waitFor(() -> "7:30".equals(StubServer.lastRequest(ITINERARIES).get("time")));
        assertEquals("15.1.2030", StubServer.lastRequest(ITINERARIES).get("date"));
        assertEquals("07:30 15.01.2030", text(main, R.id.tvOraPlecarii));
    }

    private static View findIn(View view, Class<?> type) {
        // A depth-first search, parent before children, that returns the first view of the given
        // type, or null if there is none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findIn(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theBikeTabShowsTheBikePanelWhoseButtonOpensTheBooking() throws Exception {
        final TransportUrbanActivity main = routeToRomana();
        main.findViewById(R.id.tabBike).performClick();
        MainScreen.idle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The bike tab jumps to page 3, whose itinerary starts with a BIKE leg.
        assertEquals(3, pager.getCurrentItem());
        assertEquals("BIKE", main.getCurrentItinerary().legs.get(0).mode);
        View page = page(main, 3);
        // The bike page replaces the leg list with the bike details.
        assertEquals(View.VISIBLE, page.findViewById(R.id.bikeDetails).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.routeDetails).getVisibility());
        assertEquals("Piata Unirii, 0 m", ((TextView) page.findViewById(R.id.tvBikePrice2)).getText().toString());

        page.findViewById(R.id.bBike).performClick();
        Intent booking = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, booking.getAction());
        // The booking link carries the bike's start point, here Piata Unirii, as lat and lng query
        // parameters.
        assertEquals("http://bike.transit-app.example/book?lat=" + UNIRII.latitude + "&lng=" + UNIRII.longitude, booking.getDataString());
    }

    @Test
    public void theTaxiTabsOrderButtonOpensTheTaxiScreenWithItsOffer() throws Exception {
        final TransportUrbanActivity main = routeToRomana();
        main.findViewById(R.id.tabTaxi).performClick();
        MainScreen.idle();
        Itinerary taxi = main.getCurrentItinerary();
        assertEquals("TAXI", taxi.legs.get(0).mode);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The taxi tab selects its own page, so the button is taken from whatever page is now
        // current.
        page(main, pager.getCurrentItem()).findViewById(R.id.bTaxi).performClick();

        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(com.talnotix.tutaxiintegration.activity.MainActivity.class.getName(),
                main.getPackageManager().resolveActivity(order, 0).activityInfo.name);
        com.talnotix.tutaxiintegration.activity.MainActivity screen =
                Robolectric.buildActivity(com.talnotix.tutaxiintegration.activity.MainActivity.class, order).setup().get();
        // The taxi screen shows the offer's total cost, and the per-km cost followed by /km.
        assertEquals(taxi.metadata.taxi.cost_total,
                ((TextView) screen.findViewById(com.talnotix.tutaxiintegration.R.id.taxiPrice)).getText().toString());
        assertEquals(taxi.metadata.taxi.cost_km + "/km",
                ((TextView) screen.findViewById(com.talnotix.tutaxiintegration.R.id.taxiPricePerKm)).getText().toString());
    }
}
