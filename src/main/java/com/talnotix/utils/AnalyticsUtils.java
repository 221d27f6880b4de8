/*
 * Sends one analytics event through the given tracker, setting only the category and action that
 * are non-null.
 */
package com.talnotix.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsUtils {
    public static void sendNewEvent(Tracker t, String category, String action){
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
        // A null category or action is left unset on the built event.
        if (category != null)
            hitBuilder.setCategory(category);

        if (action != null)
            hitBuilder.setAction(action);

        t.send(hitBuilder.build());
    }
}
