package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for Google Maps v1 MapActivity (not served): a plain Activity.
 */
public class MapActivity extends Activity {
}
