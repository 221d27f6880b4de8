/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker.
 * play-services-maps is not served at any version, and its map only works through the Google
 * Play services app, which no machine here has (see README, "stubs/").
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.model.internal.MapHost;

/** A marker on a GoogleMap, made by GoogleMap.addMarker. */
public final class Marker {
    private final MapHost host;
    private final String id;
    private final String snippet;
    private LatLng position;

    public Marker(MapHost host, String id, MarkerOptions options) {
        this.host = host;
        this.id = id;
        this.snippet = options.getSnippet();
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.update();
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.remove(this);
    }
}
