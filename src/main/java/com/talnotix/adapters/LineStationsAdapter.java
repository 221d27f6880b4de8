package com.talnotix.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The stations of a line trip, in order, one name a row.
 */
public class LineStationsAdapter extends ArrayAdapter<String> {

    public LineStationsAdapter(Activity context, ArrayList<String> stationNames) {
        super(context, android.R.layout.simple_list_item_1, stationNames);
    }
}
