/*
 * The Google Play services stand-in's own link from a Marker or Polyline back to its GoogleMap
 * (the real classes reach the map through the Google Play services app, which no machine here
 * has; see README, "stubs/"). GoogleMap implements it.
 */
package com.google.android.gms.maps.model.internal;

import com.google.android.gms.maps.model.Marker;

public interface MapHost {
    /** Takes a Marker or a Polyline off the map. */
    void remove(Object shape);

    /** Redraws the map after a shape changed. */
    void update();

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);
}
