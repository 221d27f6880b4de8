package com.talnotix.transporturban;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvinor.transport.transporturban.R;
import com.talnotix.fragments.StationDetailsFragment;

/**
 * Hosts StationDetailsFragment. The launch extras (station_id, distance, location, fav) become the
 * fragment's arguments; the fragment finishes this screen after an action.
 */
public class StationDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_details);

        // On recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            StationDetailsFragment fragment = new StationDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.stationDetailsContainer, fragment)
                    .commit();
        }
    }
}
