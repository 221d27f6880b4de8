package com.cyvinor.transport.transporturban;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of the route pager: one PivotRouteInfo per found route, taken from
 * MainMapActivity.currentRouteInfoPivot, with the titles that showRoutes puts into titles for the
 * TitlePageIndicator.
 */
public class ViewPagerAdapter extends PagerAdapter {

    public static String[] titles;

    private final MainMapActivity mainContext;

    public ViewPagerAdapter(MainMapActivity context) {
        mainContext = context;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mainContext.currentRouteInfoPivot[position];
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
