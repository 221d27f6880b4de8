package com.google.ads;

/**
 * Stand-in for the legacy AdMob AdRequest (not served): carries nothing.
 */
public class AdRequest {
}
