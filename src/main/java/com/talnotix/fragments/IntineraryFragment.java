/*
 * Shows the details of one route itinerary in a panel and links it to the map and to external
 * booking pages. The host sets the itinerary and the MapUtils before the view is built.
 * onCreateView then wires the views, draws a proportional strip of coloured legs, and fills the
 * time, distance and transfer summary. It then picks one of three bodies from the first leg's
 * mode: a bike card, a taxi card, or a list of legs whose rows zoom the map to that leg. The bike
 * and taxi buttons open the URLs stored while that body is filled, and each click sends an
 * analytics event.
 */
package com.talnotix.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talnotix.adapters.RouteDetailsAdapter;
import com.talnotix.maps.MapUtils;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.entities.BikeMetadataData;
import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tucore.entities.Link;
import com.talnotix.tucore.entities.TaxiMetadataData;
import com.talnotix.tucore.net.VolleySingleton;
import com.talnotix.tucore.utils.Log;
import com.talnotix.utils.AnalyticsUtils;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.cyvinor.transport.transporturban.R;

import java.math.BigDecimal;
import java.util.List;

public class IntineraryFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    private static final String TAG = "SlideupFragment";
    View fragmentView;
    ListView listView;
    private MapUtils mapUtils;
    private RelativeLayout taxiDetails, bikeDetails;
    private NetworkImageView ivBikeLogo, ivTaxiLogo;
    private LinearLayout layoutTaxiPrice, layoutTaxiOnline, layoutBikePrice, layoutBikeAv;
    private RelativeLayout layoutTaxiPrice1, layoutTaxiPrice2, layoutBikePrice1, layoutBikePrice2;
    private TextView tvTaxiOnline, tvTaxiPrice1, tvTaxiPrice2, tvTaxiDesc, tvBikeDesc, tvBikePrice1, tvBikePrice2, tvBikeAv;
    private Button bBike;
    /**
     * Empty until setItineraryLegs shows the taxi card; the taxi button parses whatever is held
     * here.
     */
    private String order_url = "";
    /**
     * Empty until setItineraryLegs shows the bike card; the bike button opens whatever is held
     * here.
     */
    private String bike_url = "";

    RelativeLayout layoutError;
    LinearLayout layoutContent;
    private Itinerary itinerary;
    /**
     * Analytics tracker borrowed from the host activity in onCreateView and passed to every
     * AnalyticsUtils event.
     */
    private Tracker t;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        fragmentView = inflater.inflate(R.layout.slideup_fragment, container, false);

        // View lookups must come first, because every fill method below writes into the fields set
        // here.
        setupUI();
        // The cast requires the host activity to be a TransportUrbanActivity.
        t = ((TransportUrbanActivity) getActivity()).t;
        // Without an itinerary, only the inflated layout is returned, and the content and error
        // panels keep their layout visibility.
        if (itinerary != null) {
            setLayoutDone();
            drawItineraryLine();
            setItineraryData();
            setItineraryLegs();
        }
        return fragmentView;
    }

    /**
     * Adds one inflated leg view per itinerary leg to the summary strip. Each leg gets zero width
     * and a weight proportional to its share of the total distance, so the strip splits its width
     * by those weights.
     */
    private void drawItineraryLine() {
        LinearLayout containerRoute = (LinearLayout) fragmentView.findViewById(R.id.layoutRouteSummary);
        float weightSum = 0;

        for (int i = 0; i < itinerary.legs.size(); i++) {
            Link legData = itinerary.legs.get(i);

            View leg = getActivity().getLayoutInflater().inflate(R.layout.route_leg, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The leg's share of the whole route. It is raised to 0.02 so a very short leg still
            // gets a visible slice.
            double percent = (double) legData.distance / (double) itinerary.distance;
            if (percent < 0.02) {
                percent = 0.02;
            }

            //round the weight to 2 decimals
            BigDecimal bd = BigDecimal.valueOf(percent).setScale(2, BigDecimal.ROUND_CEILING);
            float weight = bd.floatValue();
            weightSum += weight;

            // After the last leg, the weights are padded up to a total of 1.1. For legs of 500 m
            // and 9500 m on a 10000 m route, the weights are 0.05 and 0.95. Their sum of 1.0 falls
            // short, so the last weight becomes 0.95 + 0.1 = 1.05. Sums of 1.1 or more are left as
            // they are.
            if ((i == itinerary.legs.size() - 1) && (weightSum < 1.1)) {
                weight += (1.1 - weightSum);
            }

            params.weight = weight;
            leg.setLayoutParams(params);

            // routeColor and routeTextColor are hex colour strings stored without the leading '#'.
            // The same colour fills both the line and the label's rounded background.
            int legColor = Color.parseColor("#" + legData.routeColor);
            leg.findViewById(R.id.legLine).setBackgroundColor(legColor);
            GradientDrawable bgShape = (GradientDrawable) leg.findViewById(R.id.legLabel).getBackground();
            bgShape.setColor(legColor);

            TextView label = (TextView) leg.findViewById(R.id.legLabel);
            // Legs with an empty route name get no label at all.
            if (!legData.route.equals("")) {
                label.setText("" + legData.route);
                label.setTextColor(Color.parseColor("#" + legData.routeTextColor));
            } else {
                label.setVisibility(View.GONE);
            }
            // The connector circles are hidden on the outer ends, so the strip starts and ends
            // without them.
            if (i == 0) {
                leg.findViewById(R.id.circleLeftSide).setVisibility(View.GONE);
            }
            if (i == itinerary.legs.size() - 1) {
                leg.findViewById(R.id.circleRightSide).setVisibility(View.GONE);
            }

            containerRoute.addView(leg);
        }
    }

    private void setItineraryData() {
        TextView routeDuration = (TextView) fragmentView.findViewById(R.id.tvRouteTime);
        // Duration is divided by 60 before the " min" suffix is added.
        routeDuration.setText((itinerary.duration / 60 + " min"));

        TextView routeDistance = (TextView) fragmentView.findViewById(R.id.tvRouteDistance);
        // Metres become kilometres rounded up to one decimal. For example, 1234 m gives 1.234,
        // which shows as "1.3 km".
        BigDecimal bd = BigDecimal.valueOf(itinerary.distance / 1000.0).setScale(1, BigDecimal.ROUND_CEILING);
        routeDistance.setText(bd.floatValue() + " km");

        TextView routeLegs = (TextView) fragmentView.findViewById(R.id.tvRouteLegs);
        // Exactly one transfer uses the singular string. A value of -1 hides the transfers row.
        // Every other count, including 0, uses the plural string.
        if (itinerary.transfers == 1) {
            routeLegs.setText(itinerary.transfers + " " + getString(R.string.summ_transfer_1));
        } else if (itinerary.transfers == -1) {
            fragmentView.findViewById(R.id.layoutTransfers).setVisibility(View.GONE);
        } else {
            routeLegs.setText(itinerary.transfers + " " + getString(R.string.summ_transfer_n));
        }

    }

    /**
     * The first leg's mode decides which of the three bodies is visible. The other two bodies are
     * hidden, so only one shows at a time. With no legs, none of the visibilities change.
     */
    private void setItineraryLegs() {

        if (itinerary.legs.size() > 0) {
            if (itinerary.legs.get(0).mode.equals("BIKE")) {
                listView.setVisibility(View.GONE);
                taxiDetails.setVisibility(View.GONE);
                bikeDetails.setVisibility(View.VISIBLE);
                // A bike itinerary reads its card data from metadata.bike, so that object must be
                // present.
                BikeMetadataData bikeMetadata = itinerary.metadata.bike;

                bike_url = bikeMetadata.book_url;

                ivBikeLogo.setImageUrl(bikeMetadata.logo, VolleySingleton.getInstance().getImageLoader());

                tvBikeDesc.setText(bikeMetadata.description);

                // Hourly cost and nearest bike each have their own row. A null value hides that
                // row, and if both are null the whole price block is hidden.
                if (bikeMetadata.cost_h == null && bikeMetadata.nearest_bike != null) {
                    layoutBikePrice1.setVisibility(View.GONE);
                    tvBikePrice2.setText(bikeMetadata.nearest_bike);
                } else if (bikeMetadata.nearest_bike == null && bikeMetadata.cost_h != null) {
                    layoutBikePrice2.setVisibility(View.GONE);
                    tvBikePrice1.setText(bikeMetadata.cost_h);
                } else if (bikeMetadata.cost_h == null && bikeMetadata.nearest_bike == null) {
                    layoutBikePrice.setVisibility(View.GONE);
                } else {
                    tvBikePrice1.setText(bikeMetadata.cost_h);
                    tvBikePrice2.setText(bikeMetadata.nearest_bike);
                }

                // An available_bikes value of -1 hides the availability line.
                if (bikeMetadata.available_bikes != -1) {
                    tvBikeAv.setText(bikeMetadata.available_bikes + " " + getString(R.string.bike_av));
                } else {
                    layoutBikeAv.setVisibility(View.GONE);
                }
                // The server-supplied button title wins, and the bike_book string is the fallback.
                if (bikeMetadata.button_title != null) {
                    bBike.setText(bikeMetadata.button_title);
                } else {
                    bBike.setText(getString(R.string.bike_book));
                }

            } else if (itinerary.legs.get(0).mode.equals("TAXI")) {
                listView.setVisibility(View.GONE);
                bikeDetails.setVisibility(View.GONE);
                taxiDetails.setVisibility(View.VISIBLE);
                TaxiMetadataData taxiMetadata = itinerary.metadata.taxi;

                order_url = taxiMetadata.order_url;

                ivTaxiLogo.setImageUrl(taxiMetadata.logo, VolleySingleton.getInstance().getImageLoader());

                tvTaxiDesc.setText(taxiMetadata.description);

                // These branches follow the same rule as the bike prices: a null cost_km or
                // cost_total hides its own row, and both null hides the price block.
                if (taxiMetadata.cost_km == null && taxiMetadata.cost_total != null) {
                    layoutTaxiPrice1.setVisibility(View.GONE);
                    tvTaxiPrice2.setText(taxiMetadata.cost_total);
                } else if (taxiMetadata.cost_total == null && taxiMetadata.cost_km != null) {
                    layoutTaxiPrice2.setVisibility(View.GONE);
                    tvTaxiPrice1.setText(taxiMetadata.cost_km);
                } else if (taxiMetadata.cost_km == null && taxiMetadata.cost_total == null) {
                    layoutTaxiPrice.setVisibility(View.GONE);
                } else {
                    tvTaxiPrice1.setText(taxiMetadata.cost_km);
                    tvTaxiPrice2.setText(taxiMetadata.cost_total);
                }


                // An online_drivers value of -1 hides the drivers line. The label string comes
                // from the taxi integration module's resources.
                if (taxiMetadata.online_drivers != -1) {
                    tvTaxiOnline.setText(taxiMetadata.online_drivers + " "
                            + getString(com.talnotix.tutaxiintegration.R.string.taxi_online_drivers));
                } else {
                    layoutTaxiOnline.setVisibility(View.GONE);
                }

            } else {
                bikeDetails.setVisibility(View.GONE);
                taxiDetails.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Any other mode shows the list of legs. The adapter is built over itinerary.legs,
                // so a row position is also an index into that list, which onItemClick relies on.
                RouteDetailsAdapter adapter = new RouteDetailsAdapter(getActivity(), R.layout.route_details_item, itinerary.legs);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }
        }
    }

    /**
     * Sets up the different views, referencing them, and setting onClickListeners if needed
     */
    private void setupUI() {
        listView = (ListView) fragmentView.findViewById(R.id.routeDetails);
        layoutContent = (LinearLayout) fragmentView.findViewById(R.id.RouteOverviewContent);
        layoutError = (RelativeLayout) fragmentView.findViewById(R.id.RouteOverviewError);
        taxiDetails = (RelativeLayout) fragmentView.findViewById(com.talnotix.tutaxiintegration.R.id.taxiDetails);
        ivTaxiLogo = (NetworkImageView) fragmentView.findViewById(R.id.ivTaxiLogo);
        tvTaxiDesc = (TextView) fragmentView.findViewById(R.id.tvTaxiDesc);
        layoutTaxiPrice = (LinearLayout) fragmentView.findViewById(R.id.layoutTaxiPrice);
        layoutTaxiPrice1 = (RelativeLayout) fragmentView.findViewById(R.id.layoutTaxiPrice1);
        layoutTaxiPrice2 = (RelativeLayout) fragmentView.findViewById(R.id.layoutTaxiPrice2);
        tvTaxiPrice1 = (TextView) fragmentView.findViewById(R.id.tvTaxiPrice1);
        tvTaxiPrice2 = (TextView) fragmentView.findViewById(R.id.tvTaxiPrice2);
        layoutTaxiOnline = (LinearLayout) fragmentView.findViewById(R.id.layoutTaxiOnline);
        tvTaxiOnline = (TextView) fragmentView.findViewById(R.id.tvTaxiOnline);
        // Both booking buttons send their clicks to onClick, where the view id tells them apart.
        fragmentView.findViewById(R.id.bTaxi).setOnClickListener(this);
        //bike
        bikeDetails = (RelativeLayout) fragmentView.findViewById(R.id.bikeDetails);
        ivBikeLogo = (NetworkImageView) fragmentView.findViewById(R.id.ivBikeLogo);
        tvBikeDesc = (TextView) fragmentView.findViewById(R.id.tvBikeDesc);
        layoutBikePrice = (LinearLayout) fragmentView.findViewById(R.id.layoutBikePrice);
        layoutBikePrice1 = (RelativeLayout) fragmentView.findViewById(R.id.layoutBikePrice1);
        layoutBikePrice2 = (RelativeLayout) fragmentView.findViewById(R.id.layoutBikePrice2);
        tvBikePrice1 = (TextView) fragmentView.findViewById(R.id.tvBikePrice1);
        tvBikePrice2 = (TextView) fragmentView.findViewById(R.id.tvBikePrice2);
        layoutBikeAv = (LinearLayout) fragmentView.findViewById(R.id.layoutBikeAv);
        tvBikeAv = (TextView) fragmentView.findViewById(R.id.tvBikeAv);
        bBike = (Button) fragmentView.findViewById(R.id.bBike);
        bBike.setOnClickListener(this);
    }

    /**
     * Changes the layout so the list of instructions is displayed
     */
    private void setLayoutDone() {
        // Shows the content panel and hides the error panel.
        layoutContent.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
    }

    /**
     * Must be called before the view is created, because onCreateView only reads this field at
     * that point.
     */
    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    /**
     * Must be set before a leg row is clicked, because onItemClick calls into it.
     */
    public void setMapUtils(MapUtils mapUtils) {
        this.mapUtils = mapUtils;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Decodes the clicked leg's encoded polyline. The map's marker labels are cleared, and the
        // view is then fitted to that segment.
        List<LatLng> segment = PolyUtil.decode(itinerary.legs.get(position).geometry);
        mapUtils.removeMarkersLabel();
        mapUtils.boundToSegment(segment);
    }

    @Override
    public void onClick(View view) {
        // Only bTaxi and bBike are registered in setupUI, so one of the two cases builds the
        // intent.
        Intent i = null;
        switch (view.getId()) {
            case R.id.bTaxi:
                Log.d(TAG, "taxi_order_url: " + order_url);
                i = new Intent(Intent.ACTION_VIEW);
                Bundle b = new Bundle();
                // The taxi page also receives the whole itinerary, serialized into a Bundle stored
                // under the "bundle" extra.
                b.putSerializable("itinerary", itinerary);
                i.setData(Uri.parse(order_url));
                i.putExtra("bundle", b);

                AnalyticsUtils.sendNewEvent(t, getString(R.string.taxi_categoryId), getString(R.string.taxi_action_order_taxi));
                break;
            case R.id.bBike:
                Log.d(TAG, "bike_book_url: " + bike_url);
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(bike_url));

                AnalyticsUtils.sendNewEvent(t, getString(R.string.bike_categoryId), getString(R.string.bike_action_order_bike));
                break;
            default:
                break;
        }
        startActivity(i);
    }
}
