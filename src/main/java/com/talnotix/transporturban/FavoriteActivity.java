/*
 * Shows the user's favourite stations. onCreate reads the stored ids from SessionManager; when the
 * string is empty it shows the empty message at once, and otherwise it shows the spinner and
 * fetches the stations with GetFavStationsTask. On success the result replaces stations and feeds
 * a FavsAdapter, and tapping row i opens the details of stations.get(i).
 */
package com.talnotix.transporturban;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvinor.transport.transporturban.R;
import com.google.android.gms.maps.model.LatLng;
import com.talnotix.adapters.FavsAdapter;
import com.talnotix.entities.Station;
import com.talnotix.managers.SessionManager;
import com.talnotix.maps.MapUtils;
import com.talnotix.net.GetFavStationsTask;
import com.talnotix.tucore.BaseActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;

import java.util.ArrayList;

/**
 * Lists the favourite stations. A tap opens the station's details, which can close this screen
 * through favActivity.
 */
public class FavoriteActivity extends AppCompatActivity {

    private static final String URL_GET_FAV_STATIONS = "http://www.transit-api.example/api/stops-fav-get.php";

    /**
     * Set in onCreate. StationDetailsFragment finishes it, and GetFavStationsTask's error path
     * shows nofav and hides loading.
     */
    public static Activity favActivity;
    public static View nofav;
    public static View loading;

    private ListView list;
    /**
     * Replaced, not filled, when the fetch succeeds; the click listener reads this field at tap
     * time, so it sees the new list.
     */
    private ArrayList<Station> stations = new ArrayList<Station>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        favActivity = this;
        list = (ListView) findViewById(R.id.listFavStations);
        nofav = findViewById(R.id.tvNoFav);
        loading = findViewById(R.id.loadingFavs);

        // This screen's own views, for the callback below.
        final View noFavView = nofav;
        final View loadingView = loading;

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes stations directly, which matches because the adapter is
                // built from this same list.
                openStationDetails(stations.get(position));
            }
        });

        String ids = SessionManager.getFav();
        if (ids.length() == 0) {
            noFavView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return;
        }

        noFavView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        new GetFavStationsTask(URL_GET_FAV_STATIONS, ids, new OnCompleteListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onComplete(boolean status, Object result) {
                // The spinner is hidden on both outcomes. On failure the empty message shows with
                // a retry toast, and no adapter is set.
                loadingView.setVisibility(View.GONE);
                if (status) {
                    // The cast fails here if result is not an ArrayList; wrong element types would
                    // only fail later, when an element is read.
                    stations = (ArrayList<Station>) result;
                    list.setAdapter(new FavsAdapter(FavoriteActivity.this, stations));
                } else {
                    noFavView.setVisibility(View.VISIBLE);
                    Toast.makeText(FavoriteActivity.this, getString(R.string.w_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same extras as a station marker's info window, with fav set so the details are fetched.
     */
    private void openStationDetails(Station station) {
        // Coordinates and id are held as text; Double.valueOf and Integer.parseInt throw
        // NumberFormatException on malformed values.
        LatLng stationLocation = new LatLng(Double.valueOf(station.latitude), Double.valueOf(station.longitude));

        Intent i = new Intent(this, StationDetailsActivity.class);
        i.putExtra("station_id", Integer.parseInt(station.id));
        // Without a known current location no distance extra is sent, so the details screen must
        // handle its absence.
        if (BaseActivity.currentLocation != null) {
            // Kilometres, as a double, like the map's info window.
            double distance = MapUtils.distFrom(BaseActivity.currentLocation.latitude, BaseActivity.currentLocation.longitude,
                    stationLocation.latitude, stationLocation.longitude);
            i.putExtra("distance", distance);
        }
        // LatLng is Parcelable, so it can travel as an extra.
        i.putExtra("location", stationLocation);
        i.putExtra("fav", true);
        startActivity(i);
    }
}
