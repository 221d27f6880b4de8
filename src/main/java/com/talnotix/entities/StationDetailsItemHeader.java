/*
 * Draws a title row for the station details list. getView reuses the recycled row when it is given
 * one and otherwise inflates the header layout; in both cases it rewrites the title.
 */
package com.talnotix.entities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnotix.adapters.StationDetailsAdapter;
import com.cyvinor.transport.transporturban.R;

/**
 * A route type title in the station details list.
 */
public class StationDetailsItemHeader implements StationDetailsItem {

    private String title;

    public StationDetailsItemHeader(String title) {
        this.title = title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View row;

        if (convertView == null) {
            // With a null parent, the inflated row takes no layout params from the list.
            row = inflater.inflate(R.layout.station_details_header_item, null);
        } else {
            row = convertView;
        }

        TextView headerTitle = (TextView) row.findViewById(R.id.tvHeaderTitle);
        headerTitle.setText(title);
        return row;
    }

    @Override
    public int getViewType() {
        return StationDetailsAdapter.RowType.HEADER_ITEM.ordinal();
    }
}
