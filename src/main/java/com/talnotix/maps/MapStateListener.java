package com.talnotix.maps;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Reports the finger going down on the map and coming up, and whether the map has settled: the
 * camera stayed put for SETTLE_DELAY ms after the finger came up. It watches the camera by
 * polling, since the activity owns the camera-change listener.
 */
public abstract class MapStateListener {

    private static final int SETTLE_DELAY = 500;

    private final GoogleMap map;
    private final Handler handler = new Handler();
    private boolean mapTouched = false;
    private boolean mapSettled = true;
    private CameraPosition lastPosition;

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        this.map = map;
        touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                mapTouched = true;
                handler.removeCallbacks(settleCheck);
                if (mapSettled) {
                    mapSettled = false;
                    onMapUnsettled();
                }
                onMapTouched();
            }

            @Override
            public void onRelease() {
                mapTouched = false;
                onMapReleased();
                lastPosition = MapStateListener.this.map.getCameraPosition();
                handler.postDelayed(settleCheck, SETTLE_DELAY);
            }
        });
    }

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            if (mapTouched) {
                return;
            }
            CameraPosition position = map.getCameraPosition();
            if (position.equals(lastPosition)) {
                mapSettled = true;
                onMapSettled();
            } else {
                lastPosition = position;
                handler.postDelayed(this, SETTLE_DELAY);
            }
        }
    };

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
