package com.talnotix.transporturban;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import com.google.android.gms.maps.model.LatLng;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.MotionEvent;
import android.graphics.Point;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Starts the app as its launcher does, on the stand-in server, and waits for what the app does
 * on the network and the main thread.
 */
public final class MainScreen {

    /** Bucharest's Piata Unirii, a fix inside the first city of the stand-in data. */
    static final double LAT = 44.4275, LNG = 26.1025;

    public static void setUpDevice() {
        StubServer.start();
        // A new process starts without these.
        com.talnotix.tucore.BaseActivity.currentLocation = null;
        TransportUrbanActivity.routers = null;
        TransportUrbanActivity.metadataMissing = true;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The launcher's start, past the intro, up to the main screen. */
    static TransportUrbanActivity launch(Intent launchIntent) {
        setUpDevice();
        return start(launchIntent).get();
    }

    /** The same, on the device as it is set up now. */
    static ActivityController<TransportUrbanActivity> start(Intent launchIntent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
        if (!splash.isFinishing()) {
            splash.findViewById(com.cyvinor.transport.transporturban.R.id.bIntroStart).performClick();
        }
        Intent main = shadowOf(splash).getNextStartedActivity();
        ActivityController<TransportUrbanActivity> controller = Robolectric.buildActivity(TransportUrbanActivity.class, main);
        controller.setup().visible();
        idle();
        return controller;
    }

    public static void giveFix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Up to the reply of the route search under way: itineraries or an error. */
    static void waitForRoutes(final TransportUrbanActivity main) throws Exception {
        waitFor(() -> main.modeDisplayRoute && main.findViewById(com.cyvinor.transport.transporturban.R.id.RouteOverviewLoading).getVisibility() == View.GONE);
    }

    /**
     * A finger held on the map at the point, or to drag, at the pin drawn above it (over the stop
     * marker a route may have put there), then lifted at the other point.
     */
    static void press(TransportUrbanActivity main, LatLng at, LatLng liftAt) {
        View map = main.getSupportFragmentManager().findFragmentById(com.cyvinor.transport.transporturban.R.id.map).getView();
        Point p = main.mapUtils.getMap().getProjection().toScreenLocation(at);
        Point q = main.mapUtils.getMap().getProjection().toScreenLocation(liftAt);
        int pin = at.equals(liftAt) ? 0 : 30;
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y - pin, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, q.x, q.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, q.x, q.y, 0));
        MainScreen.idle();
    }
}
