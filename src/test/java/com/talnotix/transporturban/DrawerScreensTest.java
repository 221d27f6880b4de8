/*
 * Checks the screens that the main screen's navigation drawer opens, under Robolectric on a fixed
 * screen size. Each test launches the app through MainScreen and waits for the city metadata
 * before it taps anything. open fires a drawer item, takes the intent that the item started, and
 * builds the target activity from that intent, so the new screen gets the same extras. The last
 * two tests check the one-time hint screens. They let frames draw between steps, because the
 * drawer and the sliding panel only move while the screen is drawn.
 */
package com.talnotix.transporturban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.R;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The qualifiers pin the screen at 360×640 dp, xhdpi, so views measure to the same sizes on every
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerScreensTest {

    /** The main screen with its city metadata loaded. */
    private static TransportUrbanActivity mainWithCities() throws Exception {
        TransportUrbanActivity main = MainScreen.launch(new Intent(Intent.ACTION_MAIN));
        // The drawer items read the per-city data in routers, so tapping one before this static
        // field is filled would test an empty screen.
        MainScreen.waitFor(() -> TransportUrbanActivity.routers != null);
        return main;
    }

    /** Taps a drawer item and builds the screen it starts. */
    private static <T extends Activity> T open(TransportUrbanActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity consumes the intent, so each call returns the next one fired, or
        // null once none is left.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, and visible attaches the window; idling afterwards
        // lets posted work such as list adapters finish.
        T activity = Robolectric.buildActivity(screen, next).setup().visible().get();
        MainScreen.idle();
        return activity;
    }

    /** Lets the screen draw frames for the given time, as slides and drawers settle while drawn. */
    private static void frames(Activity activity, int millis) {
        // The canvas is sized to the decor view, so the activity must already be visible and laid
        // out.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Each step advances the main looper by 20 ms and then draws, so frames(main, 500) gives
        // 25 frames over half a second.
        for (int time = 0; time < millis; time += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.draw(canvas);
        }
    }

    @Test
    public void ticketsListTheCitysSmsOptionsAndATapAddressesTheSmsOrACityWithoutSmsSaysSo() throws Exception {
        TransportUrbanActivity main = mainWithCities();
        TicketsActivity tickets = open(main, R.id.drawer_tickets, TicketsActivity.class);

        assertEquals(TransportUrbanActivity.routers.get("bucuresti").sms.help,
                ((TextView) tickets.findViewById(R.id.tvTicketsHelp)).getText().toString());
        ListView list = tickets.findViewById(R.id.listTickets);
        // The ticket list for the first city holds exactly two options, and both are laid out as
        // child rows.
        assertEquals(2, list.getChildCount());
        assertEquals("Bilet 90 de minute", ((TextView) list.getChildAt(0).findViewById(R.id.tvTicketName)).getText().toString());
        assertEquals("3 lei", ((TextView) list.getChildAt(0).findViewById(R.id.tvTicketPrice)).getText().toString());
        assertEquals("Bilet de o zi", ((TextView) list.getChildAt(1).findViewById(R.id.tvTicketName)).getText().toString());

        // A tap on the second row sends that ticket's code by SMS: an ACTION_SENDTO intent to the
        // number, with the code in sms_body.
        shadowOf(list).performItemClick(1);
        Intent sms = shadowOf(tickets).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:7458", sms.getDataString());
        assertEquals("Z1", sms.getStringExtra("sms_body"));

        // Moving the map centre into another city switches currentRouter, which the next assertion
        // confirms before the drawer is tapped again.
        main.mapUtils.setCenter(new LatLng(47.1585, 27.6014), 12f);
        MainScreen.idle();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_tickets, 0);
        assertEquals("iasi", main.currentRouter);
        assertEquals(main.getString(R.string.w_no_sms), ShadowToast.getTextOfLatestToast());
        // For the city without SMS tickets, the drawer item only shows a toast and starts no
        // screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpSwipesThroughItsThreePagesWithAnIndicator() throws Exception {
        HelpActivity help = open(mainWithCities(), R.id.drawer_help, HelpActivity.class);

        ViewPager pager = help.findViewById(R.id.helpPager);
        // The adapter has exactly three pages, and the indicator is shown beside them.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, help.findViewById(R.id.helpIndicator).getVisibility());
        Set<String> titles = new HashSet<>();
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            MainScreen.idle();
            // The pager keeps neighbouring pages alive, so each pass can see several fragments,
            // and the set drops the repeats.
            for (Fragment fragment : help.getSupportFragmentManager().getFragments()) {
                titles.add(((TextView) fragment.getView().findViewById(R.id.tvHelpTitle)).getText().toString());
            }
        }
        Set<String> expected = new HashSet<>();
        expected.add(help.getString(R.string.help_s1_title));
        expected.add(help.getString(R.string.help_s2_title));
        expected.add(help.getString(R.string.help_s3_title));
        // Comparing sets checks that all three titles appeared, in any order, and that nothing
        // else did.
        assertEquals(expected, titles);
    }

    @Test
    public void feedbackRefusesAnEmptyMessageAndHandsATextToAnEmailApp() throws Exception {
        FeedbackActivity feedback = open(mainWithCities(), R.id.drawer_feedback, FeedbackActivity.class);

        // With the box still empty, the send button only toasts and starts nothing.
        feedback.findViewById(R.id.bSendFeedback).performClick();
        assertEquals(feedback.getString(R.string.s_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Bus 104 came late");
        feedback.findViewById(R.id.bSendFeedback).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        // The email intent is wrapped in a chooser, so the mailto intent with the typed text sits
        // in the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("Bus 104 came late", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        AboutActivity about = open(mainWithCities(), R.id.drawer_settings, AboutActivity.class);

        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tvAboutName)).getText().toString());
        // The version line is checked as literal text, so it changes whenever the app's version
        // name or that string changes.
        assertEquals("Versiunea 1.0", ((TextView) about.findViewById(R.id.tvAboutVersion)).getText().toString());
    }

    @Test
    public void theFirstDrawerOpeningShowsTheMenuHintWhichATapCloses() throws Exception {
        TransportUrbanActivity main = mainWithCities();
        main.mDrawerLayout.openDrawer(GravityCompat.START);
        // The hint is only started once the drawer has finished opening, which happens while
        // frames are drawn.
        frames(main, 500);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CoachMarkActivity.class.getName(), next.getComponent().getClassName());
        CoachMarkActivity coach = Robolectric.buildActivity(CoachMarkActivity.class, next).setup().get();
        assertEquals(coach.getString(R.string.coach_menu), ((TextView) coach.findViewById(R.id.tvCoachText)).getText().toString());
        // A tap anywhere on the hint's layout finishes it.
        coach.findViewById(R.id.layoutCoachMark).performClick();
        assertTrue(coach.isFinishing());

        // Closing and reopening the drawer checks that the hint is shown only once: the drawer
        // opens, and no activity is started.
        main.mDrawerLayout.closeDrawer(GravityCompat.START);
        frames(main, 500);
        main.mDrawerLayout.openDrawer(GravityCompat.START);
        frames(main, 500);
        assertTrue(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theRoutesHintReturnsOkAndTheMainScreenThenAnimatesThePanel() throws Exception {
        final TransportUrbanActivity main = mainWithCities();
        // The first route shown starts it: from the fix to a point long-pressed at Piata Romana.
        MainScreen.giveFix(MainScreen.LAT, MainScreen.LNG);
        LatLng romana = new LatLng(44.4465, 26.0975);
        main.mapUtils.setCenter(romana, 15f);
        // A long press at the map centre sets point B. With the fix as point A, that starts a
        // route search, and the first route shown starts the hint for a result.
        MainScreen.press(main, romana, romana);
        MainScreen.waitFor(() -> main.modeDisplayRoute && main.getCurrentItinerary() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The hint is started with request code 1003, and the main screen handles the reply under
        // that code.
        assertEquals(1003, started.requestCode);

        CoachMarkActivity coach = Robolectric.buildActivity(CoachMarkActivity.class, started.intent).setup().get();
        assertEquals(coach.getString(R.string.coach_routes), ((TextView) coach.findViewById(R.id.tvCoachText)).getText().toString());
        coach.findViewById(R.id.layoutCoachMark).performClick();
        assertTrue(coach.isFinishing());
        // Closing the hint by a tap sets RESULT_OK, which is what the main screen reacts to.
        assertEquals(Activity.RESULT_OK, shadowOf(coach).getResultCode());

        // A shown route leaves the panel collapsed.
        main.mLayout.showPanel();
        frames(main, 500);
        // The hint's result is delivered back to the main screen as if the hint had returned to
        // it.
        shadowOf(main).receiveResult(started.intent, shadowOf(coach).getResultCode(), shadowOf(coach).getResultIntent());
        frames(main, 1000);
        // About a second after the result, the panel rests at the 0.15 anchor. Another second of
        // frames brings it down to collapsed.
        assertEquals(0.15f, main.mLayout.getAnchorPoint(), 0);
        assertEquals(PanelState.ANCHORED, main.mLayout.getPanelState());
        frames(main, 1000);
        assertEquals(PanelState.COLLAPSED, main.mLayout.getPanelState());
    }
}
