/*
 * Turns one StationLine into a list row showing its short name, name and time, and tints the short
 * name with the line's color when one is set. getView inflates the row layout only when no
 * recycled view is passed, and otherwise rebinds the passed view. getViewType returns the
 * adapter's LIST_ITEM ordinal, so the adapter can match this row to its layout.
 */
package com.talnotix.entities;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnotix.adapters.StationDetailsAdapter;
import com.cyvinor.transport.transporturban.R;

public class StationDetailsItemLine implements StationDetailsItem {

    private StationLine line;

    public StationDetailsItemLine(StationLine l) {
        line = l;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View row;

        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            row = inflater.inflate(R.layout.station_details_line_item, null);

        } else {
            row = convertView;
        }

        TextView stationShortName = (TextView)row.findViewById(R.id.tvStationShortName);
        TextView stationName = (TextView)row.findViewById(R.id.tvStationName);
        TextView stationTime = (TextView)row.findViewById(R.id.tvStationTime);

        stationShortName.setText(line.shortname);
        // A non-empty color must be in a form Color.parseColor accepts, such as #RRGGBB; an empty
        // string leaves the text color unchanged.
        if (!line.color.equals("")) {
            stationShortName.setTextColor(Color.parseColor(line.color));
        }
        stationName.setText(line.name);
        stationTime.setText(line.time);
        return row;
    }

    public StationLine getLine() {
        return line;
    }

    @Override
    public int getViewType() {
        return StationDetailsAdapter.RowType.LIST_ITEM.ordinal();
    }
}
