package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Stand-in for Google Maps v1 Overlay (not served): MapView draws it and hands it touches and
 * taps; the defaults draw nothing and handle nothing.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        return false;
    }
}
