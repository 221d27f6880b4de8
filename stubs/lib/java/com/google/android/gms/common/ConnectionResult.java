/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult.
 * play-services-base is only of use through the Google Play services app, which no machine here
 * has (see README, "stubs/"). The stand-in's services are always there: nothing fails.
 */
package com.google.android.gms.common;

/** Why a connection to Google Play services failed. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
