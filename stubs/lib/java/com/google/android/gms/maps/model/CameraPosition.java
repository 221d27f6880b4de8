/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition.
 * play-services-maps is not served at any version, and its map only works through the Google
 * Play services app, which no machine here has (see README, "stubs/").
 */
package com.google.android.gms.maps.model;

/** Where the camera looks: target, zoom level, tilt and bearing in degrees. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
