/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline.
 * play-services-maps is not served at any version, and its map only works through the Google
 * Play services app, which no machine here has (see README, "stubs/").
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.internal.MapHost;

/** A line on a GoogleMap, made by GoogleMap.addPolyline. Higher z-indexes are drawn later. */
public final class Polyline {
    private final MapHost host;
    private float zIndex;

    public Polyline(MapHost host) {
        this.host = host;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        host.update();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        host.remove(this);
    }
}
