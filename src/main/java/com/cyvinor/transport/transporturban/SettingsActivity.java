package com.cyvinor.transport.transporturban;

import android.preference.PreferenceActivity;

/**
 * The settings screen of the map screens. MainMapActivity relaunches the app on its next resume
 * when shouldRestart is set.
 */
public class SettingsActivity extends PreferenceActivity {

    public static boolean shouldRestart;
}
