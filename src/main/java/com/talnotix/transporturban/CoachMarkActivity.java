package com.talnotix.transporturban;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.R;

/**
 * A translucent hint over the main screen, picked by the "cm_type" extra ("menu" or "routes"). A
 * tap anywhere closes it; "routes" returns RESULT_OK so the main screen animates the route panel.
 */
public class CoachMarkActivity extends AppCompatActivity {

    private boolean routes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_mark);

        routes = "routes".equalsIgnoreCase(getIntent().getStringExtra("cm_type"));

        TextView text = (TextView) findViewById(R.id.tvCoachText);
        text.setText(getString(routes ? R.string.coach_routes : R.string.coach_menu));

        findViewById(R.id.layoutCoachMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routes) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
