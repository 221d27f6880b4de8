/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory.
 * play-services-maps is not served at any version, and its map only works through the Google
 * Play services app, which no machine here has (see README, "stubs/").
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** A drawable resource of the app, decoded with the map view's resources. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }
}
