/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices.
 * play-services-location is only of use through the Google Play services app, which no
 * machine here has (see README, "stubs/"). The stand-in reads android.location.LocationManager
 * instead, so a fix given to the device's location manager reaches the app.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
