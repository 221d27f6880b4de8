/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker.
 * play-services-analytics-impl is not served at any version, and it sends through the Google Play
 * services app, which no machine here has (see README, "stubs/"). Nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Takes a hit made by a HitBuilders builder and drops it. */
    public void send(Map<String, String> hit) {
    }
}
