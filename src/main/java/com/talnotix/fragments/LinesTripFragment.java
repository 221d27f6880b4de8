/*
 * Shows one transit line trip in the route details layout: its name and direction, duration, path
 * length and the list of stops. The host calls setLineTrip and setMapUtils before the view is
 * created. Clicking a stop centres the map on that stop's marker and opens it.
 */
package com.talnotix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnotix.adapters.LineStationsAdapter;
import com.talnotix.entities.LineTrip;
import com.talnotix.maps.MapUtils;
import com.talnotix.tucore.entities.Stop;
import com.google.maps.android.PolyUtil;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;

public class LinesTripFragment extends Fragment {


    private static final String TAG = "LinesTripFragment";
    private View fragmentView;
    private LineTrip lineTrip;
    private MapUtils mapUtils;
    private TextView lineSummary, lineDuration, lineDistance;
    private ListView lineStations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The route details layout is reused here. setupUI hides the parts that only apply to
        // itineraries.
        fragmentView = inflater.inflate(R.layout.slideup_fragment, container, false);
        setupUI();

        // The line name is shown in blue. Direction "0" or "1" adds a grey label in brackets, and
        // any other value adds an empty grey span.
        String summary = "<font color=#2f91c9>" + lineTrip.name + "</font>";

        summary += "<font color=#666666>";
        if (lineTrip.direction.equals("0")) {
            summary += " (" + getString(R.string.lines_tur) + ")";
        } else if (lineTrip.direction.equals("1")) {
            summary += " (" + getString(R.string.lines_retur) + ")";
        }
        summary += "</font>";

        lineSummary.setText(Html.fromHtml(summary));
        lineDuration.setText(lineTrip.duration + " min");
        // The distance comes from the length of the decoded path and is printed with
        // Double.toString, unrounded. With no geometry, the distance view keeps its layout text.
        if (lineTrip.geometry != null) {
            double distance = mapUtils.pathLength(PolyUtil.decode(lineTrip.geometry));
            lineDistance.setText((Double.toString(distance) + " km"));
        }

        // The list shows stop names in the same order as lineTrip.stops.
        ArrayList<String> stations = new ArrayList<>();
        for (Stop station : lineTrip.stops) {
            stations.add(station.name);
        }
        LineStationsAdapter adapter = new LineStationsAdapter(getActivity(), stations);
        lineStations.setAdapter(adapter);
        lineStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The click position indexes mapUtils.markersStops, so that list needs one marker
                // per stop in the same order. stationDetails is cleared before the marker click is
                // simulated, and the map is centred at zoom 13.
                mapUtils.stationDetails = null;
                mapUtils.setCenter(mapUtils.markersStops.get(position).getPosition(), 13);
                mapUtils.markersStops.get(position).showInfoWindow();
                mapUtils.performMarkerClick(mapUtils.markersStops.get(position));

            }
        });

        return fragmentView;
    }

    private void setupUI() {
        lineSummary = (TextView) fragmentView.findViewById(R.id.layoutLineSummary);
        lineSummary.setVisibility(View.VISIBLE);

        lineDuration = (TextView) fragmentView.findViewById(R.id.tvRouteTime);
        lineDistance = (TextView) fragmentView.findViewById(R.id.tvRouteDistance);

        lineStations = (ListView) fragmentView.findViewById(R.id.routeDetails);

        // Hides the leg strip and the transfers row, which only apply to itineraries.
        fragmentView.findViewById(R.id.layoutRouteSummary).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.layoutTransfers).setVisibility(View.GONE);
    }

    public void setLineTrip(LineTrip lineTrip) {
        this.lineTrip = lineTrip;
    }

    public void setMapUtils(MapUtils mapUtils) {
        this.mapUtils = mapUtils;
    }


}
