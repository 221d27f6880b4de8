package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google Maps v1 MapView (not served): no tiles, a plain background with the
 * overlays drawn over it; touches go to the overlays, and a touch that ends where it began is
 * also given to them as a tap.
 */
public class MapView extends View {

    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;
    private static final int TAP_SLOP = 10;

    volatile GeoPoint center = new GeoPoint(0, 0);
    volatile int zoom = MIN_ZOOM;

    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private float downX, downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this flat colour is drawn beneath the overlays here, while the real MapView draws
        // map tiles.
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE0));
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getLatitudeSpan() {
        return projection.fromPixels(0, 0).getLatitudeE6()
                - projection.fromPixels(0, getHeight()).getLatitudeE6();
    }

    public int getLongitudeSpan() {
        return projection.fromPixels(getWidth(), 0).getLongitudeE6()
                - projection.fromPixels(0, 0).getLongitudeE6();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : overlays) {
            // Overlays get only the pass with shadow false here, while the real MapView draws each
            // overlay twice, first with shadow true.
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (Overlay overlay : overlays) {
            if (overlay.onTouchEvent(event, this)) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < TAP_SLOP && Math.abs(event.getY() - downY) < TAP_SLOP) {
            GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
            for (Overlay overlay : overlays) {
                if (overlay.onTap(tapped, this)) {
                    break;
                }
            }
        }
        return true;
    }
}
