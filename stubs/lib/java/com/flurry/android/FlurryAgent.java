package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for Flurry's FlurryAgent (no served version has onStartSession(Context, String)):
 * sessions are neither recorded nor sent.
 */
public final class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
