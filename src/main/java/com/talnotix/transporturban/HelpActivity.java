/*
 * Shows the help pages in a swipeable pager, with a circle indicator bound to the same pager so
 * that it marks the page on screen.
 */
package com.talnotix.transporturban;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.cyvinor.transport.transporturban.R;
import com.talnotix.adapters.HelpViewPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * The three help pages, swiped with a page indicator.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ViewPager pager = (ViewPager) findViewById(R.id.helpPager);
        // The adapter gets this activity's support fragment manager because its pages are
        // fragments.
        pager.setAdapter(new HelpViewPagerAdapter(getSupportFragmentManager()));
        ((CirclePageIndicator) findViewById(R.id.helpIndicator)).setViewPager(pager);
    }
}
