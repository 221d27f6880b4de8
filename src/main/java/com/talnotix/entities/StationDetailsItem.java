/*
 * Contract for a station-details row: a view-type number and a method that builds a row view or
 * reuses the one given.
 */
package com.talnotix.entities;

import android.view.LayoutInflater;
import android.view.View;

public interface StationDetailsItem {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}
