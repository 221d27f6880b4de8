/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener.
 * play-services-location is only of use through the Google Play services app, which no
 * machine here has (see README, "stubs/"). The stand-in reads android.location.LocationManager
 * instead, so a fix given to the device's location manager reaches the app.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
