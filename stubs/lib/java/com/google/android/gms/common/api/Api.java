/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api.
 * play-services-base is only of use through the Google Play services app, which no machine here
 * has (see README, "stubs/").
 */
package com.google.android.gms.common.api;

/** An API a GoogleApiClient is built with; the stand-in has one, LocationServices.API. */
public final class Api {
    public Api() {
    }
}
