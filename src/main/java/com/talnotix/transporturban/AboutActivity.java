/*
 * Shows the about screen: the app name from resources, and the version line formatted by
 * s_about_version with Utils.getAppVersion as its argument.
 */
package com.talnotix.transporturban;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.R;
import com.talnotix.tucore.utils.Utils;

/**
 * The app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.tvAboutName)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tvAboutVersion)).setText(getString(R.string.s_about_version, Utils.getAppVersion(this)));
    }
}
