package com.talnotix.transporturban;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.talnotix.managers.SessionManager;
import com.talnotix.tucore.net.VolleySingleton;

import java.util.HashMap;

/**
 * Sets up what the screens use before any of them starts: the preferences, the saved language,
 * the Volley queue and Parse; and keeps the analytics trackers.
 */
public class TransportUrbanApplication extends Application {

    // Placeholders: the app's analytics and Parse ids are not part of the project.
    private static final String ANALYTICS_ID = "UA-00000000-0";
    private static final String PARSE_APPLICATION_ID = "PARSE_APPLICATION_ID";
    private static final String PARSE_CLIENT_KEY = "PARSE_CLIENT_KEY";

    public enum TrackerName {
        APP_TRACKER
    }

    private static boolean parseInitialized;

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SessionManager.initPrefs(this);
        SessionManager.changeApplicationLanguage(this, SessionManager.getLanguage());
        VolleySingleton.init(this);
        // Parse keeps its set-up for the whole process, and refuses a second one: a process that
        // creates the application again (as a test runner does) keeps the first.
        if (!parseInitialized) {
            Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
            parseInitialized = true;
        }
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_ID));
        }
        return trackers.get(trackerId);
    }
}
