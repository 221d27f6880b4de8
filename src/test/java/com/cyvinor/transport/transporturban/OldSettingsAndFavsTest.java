/*
 * Robolectric tests that reach the older settings and favourite points from the map screen: the
 * Settings menu item opens SettingsActivity, whose changes make the map restart the app and then
 * show up in the next route request; a failed settings download leads to the no-site dialog;
 * favourites are added, opened on the map and deleted through FavsActivity. openMap sets the
 * shared controller and map, once in setup and again after the restart, and the helpers draw a
 * frame or idle the looper after each action.
 */
package com.cyvinor.transport.transporturban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.dbmain.FavsActivity;
import com.talnotix.transporturban.SplashActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * The older generation's settings and favourite points, reached from the map screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OldSettingsAndFavsTest {

    /**
     * Replaced by openMap, so after the restart it points to the new map instance.
     */
    private ActivityController<MainMapActivity> controller;
    private MainMapActivity map;

    @Before
    public void openTheMapThroughLogo() {
        StubServer.start();
        openMap();
    }

    @Test
    public void settingsRestartTheAppAndReachTheRouteRequest() {
        RoboMenu menu = new RoboMenu(map);
        map.onPrepareOptionsMenu(menu);
        // Settings sits at index 2 of the prepared menu; the test uses that position directly.
        assertEquals("Settings", menu.getItem(2).getTitle().toString());
        map.onOptionsItemSelected(menu.getItem(2));
        Intent open = shadowOf(map).getNextStartedActivity();
        // Settings is opened by action, and the action must resolve to SettingsActivity.
        assertEquals("com.cyvinor.transport.transporturban.SettingsActivity", open.getAction());
        assertEquals(SettingsActivity.class.getName(),
                map.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The map is paused as it would be under the settings screen, so that resuming it later
        // runs its return-from-settings path.
        controller.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        ListView list = settings.get().getListView();
        // An entry of -1 toggles the preference without a dialog; toggled once here, it later
        // arrives as rp true.
        choose(list, 2, -1); // special routes
        choose(list, 4, 1); // Romanian
        choose(list, 5, 1); // Iasi
        // Settings is taken through to destroy, as when the user leaves it, before the map
        // resumes.
        settings.pause().stop().destroy();

        // On resume the map must see the restart flag, clear it, finish and start SplashActivity.
        controller.resume();
        assertTrue(map.isFinishing());
        assertFalse(SettingsActivity.shouldRestart);
        assertEquals(SplashActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // The relaunch opens the new app; the map screen, opened again, reads the new settings.
        openMap();
        tap(R.id.tu_btn_plecare, 180, 300);
        map.mapView.getController().setZoom(15);
        tap(R.id.tu_btn_sosire, 60, 1200);
        press(map.findViewById(R.id.tu_btn_calculeaza));
        MapScreenSteps.waitFor(map, () -> map.pager.getVisibility() == View.VISIBLE);
        Map<String, String> post = StubServer.lastRequest("transit-site.example/ro/calculeaza.php");
        assertEquals("true", post.get("rp"));
        // The Romanian language arrives as lang ro, and the city chosen at entry 1 as field o with
        // the value 4.
        assertEquals("ro", post.get("lang"));
        assertEquals("4", post.get("o"));
        // The page title is in the newly chosen language.
        assertEquals("Traseul 1", map.pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void aSettingsDownloadThatFailsSaysTheServerDoesNotAnswer() {
        // The settings file's URL answers 500, so the map cannot load its settings.
        StubServer.register("app-vendor.example/best_route_462/best_route_settings.xml",
                e -> StubServer.reply(e, 500, "text/plain", "down"));
        // Built without Logo's intent, the map still fetches its settings and must show
        // DIALOG_NO_SITE when that fails.
        MainMapActivity failed = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        MapScreenSteps.waitFor(failed, () -> shadowOf(failed).getDialogById(MainMapActivity.DIALOG_NO_SITE) != null);
        press(((AlertDialog) shadowOf(failed).getDialogById(MainMapActivity.DIALOG_NO_SITE)).getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button of the no-site dialog closes the map.
        assertTrue(failed.isFinishing());
    }

    @Test
    public void favouritesStoreZoomAndDelete() {
        // The add request carries adding as the string true, and the coordinates as E6 ints.
        FavsActivity favs = favs(new Intent().putExtra("adding", "true").putExtra("name", "Home")
                .putExtra("latitude", 44440500).putExtra("longitude", 26095500));
        assertEquals("Home", row(favs, 0).getText().toString());
        // Context menu item 0 on a row returns it as RESULT_OK for the map.
        fromContextMenu(favs, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(favs).getResultCode());
        Intent back = shadowOf(favs).getResultIntent();
        // The result is handed to the map by hand under FAV_POINT_RETURN; the map must centre on
        // the stored E6 point.
        map.onActivityResult(MainMapActivity.FAV_POINT_RETURN, Activity.RESULT_OK, back);
        assertEquals(44440500, map.mapView.getMapCenter().getLatitudeE6());
        assertEquals(26095500, map.mapView.getMapCenter().getLongitudeE6());

        ActivityController<FavsActivity> adding = Robolectric.buildActivity(FavsActivity.class, new Intent(map, FavsActivity.class)
                .putExtra("adding", "true").putExtra("name", "Work").putExtra("latitude", 44431600).putExtra("longitude", 26098500)).setup();
        // Recreating must not add Work again: the list holds Home and Work, two rows, not three.
        favs = adding.recreate().get(); // the user turns the phone
        assertEquals(2, favs.getListView().getCount());
        // Item 1 on row 0 removes Home, which leaves Work alone in a fresh list.
        fromContextMenu(favs, 0, 1);
        // An intent without adding only lists what is stored.
        favs = favs(new Intent());
        assertEquals(1, favs.getListView().getCount());
        assertEquals("Work", row(favs, 0).getText().toString());
        // Item 2 on the last row leaves the list empty.
        fromContextMenu(favs, 0, 2);
        assertEquals(0, favs(new Intent()).getListView().getCount());
    }

    /**
     * Unlike the other map test's setup, this opens the map without checking Logo's intent or
     * setting preferences.
     */
    private void openMap() {
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller = Robolectric.buildActivity(MainMapActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
        map = controller.get();
        MapScreenSteps.waitFor(map, () -> map.mapOverlay != null && !map.mapOverlay.onScreenStations.isEmpty());
    }

    /** Clicks the preference in row position; a list's dialog then picks its entry. */
    private void choose(ListView list, int position, int entry) {
        // getChildAt needs the row already laid out, so position must be a visible row.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        if (entry >= 0) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        }
        // Idling runs the preference change and anything it posts before the next choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FavsActivity favs(Intent intent) {
        return Robolectric.buildActivity(FavsActivity.class, intent.setClass(map, FavsActivity.class)).setup().get();
    }

    /**
     * The cast means each favourite row is a plain TextView.
     */
    private TextView row(FavsActivity favs, int position) {
        return (TextView) favs.getListView().getChildAt(position);
    }

    /** Taps a row, which opens its context menu, and picks the menu's item. */
    private void fromContextMenu(FavsActivity favs, int position, int item) {
        ListView list = favs.getListView();
        // A row click is expected to show the item menu as an alert dialog.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        // Every menu pick must end the favourites screen.
        assertTrue(favs.isFinishing());
    }

    /** Presses the start or stop button, then taps the map at x, y. */
    private void tap(int button, int x, int y) {
        press(map.findViewById(button));
        MapScreenSteps.tap(map, x, y);
    }

    private void press(View button) {
        button.performClick();
        MapScreenSteps.frame(map);
    }

}
