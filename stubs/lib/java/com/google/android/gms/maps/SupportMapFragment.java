/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment.
 * play-services-maps is not served at any version, and its map only works through the Google
 * Play services app, which no machine here has (see README, "stubs/"). Its view is the
 * stand-in's plain map view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new PlainMapView(inflater.getContext(), map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.attach(null);
    }

    /** The fragment's map, there from the start (before the view is made). */
    public GoogleMap getMap() {
        return map;
    }
}
