package com.talnotix.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view is wrapped in a TouchableWrapper, so that a finger going down on the
 * map and coming up are reported to the touch listener.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper touchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        touchView = new TouchableWrapper(getActivity());
        touchView.addView(mapView);
        return touchView;
    }

    public void setTouchListener(TouchableWrapper.OnTouchListener listener) {
        touchView.setTouchListener(listener);
    }
}
