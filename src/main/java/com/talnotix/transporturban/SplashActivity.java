package com.talnotix.transporturban;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyvinor.transport.transporturban.R;
import com.talnotix.adapters.IntroViewPagerAdapter;
import com.talnotix.managers.SessionManager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The app's start: the intro pages on the first run, then the main screen, which receives the
 * destination extras of the launch intent.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SessionManager.isIntro()) {
            openMainScreen();
            return;
        }
        setContentView(R.layout.activity_splash);
        ViewPager pager = (ViewPager) findViewById(R.id.introPager);
        pager.setAdapter(new IntroViewPagerAdapter(getSupportFragmentManager()));
        ((CirclePageIndicator) findViewById(R.id.introIndicator)).setViewPager(pager);
        findViewById(R.id.bIntroStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager.setNoIntro();
                openMainScreen();
            }
        });
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, TransportUrbanActivity.class);
        // The destination (toLat, toLng) and origin (from, fromLat, fromLng) extras go on.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
