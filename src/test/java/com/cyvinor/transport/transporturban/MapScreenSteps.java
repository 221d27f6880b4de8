package com.cyvinor.transport.transporturban;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What a user's device does for the map screen's tests: frames, waits and taps. */
final class MapScreenSteps {

    /** Lets a second pass on the main looper, then draws the screen, as the device would. */
    static void frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Waits for the work of the app's threads, a frame at a time. */
    static void waitFor(Activity activity, BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            frame(activity);
            SystemClock.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger down and up at x, y. */
    static void tap(Activity activity, int x, int y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frame(activity);
    }
}
