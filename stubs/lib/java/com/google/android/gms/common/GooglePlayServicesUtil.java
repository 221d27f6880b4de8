/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil.
 * play-services-base is only of use through the Google Play services app, which no machine here
 * has (see README, "stubs/"). The stand-in answers that the services are there.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** The availability check. */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error arises here, so there is none that the user could mend. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** Google gives no dialog for SUCCESS, the only answer here. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
