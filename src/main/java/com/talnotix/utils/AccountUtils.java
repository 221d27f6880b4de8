/*
 * Saves the picked account name in a private preferences file, under a single key.
 */
package com.talnotix.utils;

import android.content.Context;

/**
 * Keeps the Google account that the user picked.
 */
public class AccountUtils {
    private static final String ACCOUNT_PREFS = "accountPrefs";
    private static final String ACCOUNT_NAME = "accountName";

    public static void setAccountName(Context context, String accountName) {
        // apply writes to disk in the background, and a later call replaces the earlier name.
        context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).edit().putString(ACCOUNT_NAME, accountName).apply();
    }
}
