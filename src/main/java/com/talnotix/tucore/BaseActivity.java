package com.talnotix.tucore;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

/**
 * Base of the app's screens. currentLocation is the device's latest fix, shared by every screen;
 * it stays null until the first fix.
 */
public class BaseActivity extends AppCompatActivity {

    public static LatLng currentLocation;
}
