/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate.
 * play-services-maps is not served at any version, and its map only works through the Google
 * Play services app, which no machine here has (see README, "stubs/").
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory: a whole position, bounds to fit with a padding, or a
 * new target and/or zoom (null target and NaN zoom keep the camera's own).
 */
public final class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;
    final int padding;
    final LatLng target;
    final float zoom;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding, LatLng target, float zoom) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
        this.target = target;
        this.zoom = zoom;
    }
}
