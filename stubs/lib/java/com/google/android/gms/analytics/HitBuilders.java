/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.HitBuilders.
 * play-services-analytics-impl is not served at any version, and it sends through the Google Play
 * services app, which no machine here has (see README, "stubs/"). Nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of hits for Tracker.send: maps of Measurement Protocol parameters. */
public class HitBuilders {
    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> hit = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            hit.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    /** A screen view hit; old name of Google's ScreenViewBuilder. */
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }
    }
}
