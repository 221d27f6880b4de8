/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest.
 * play-services-location is only of use through the Google Play services app, which no
 * machine here has (see README, "stubs/"). The stand-in reads android.location.LocationManager
 * instead, so a fix given to the device's location manager reaches the app.
 */
package com.google.android.gms.location;

/** How often updates are wanted (ms): interval, and never faster than the fastest interval. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval = 3600000;
    private long fastestInterval = 600000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Kept only: the stand-in asks both the GPS and the network provider. */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
