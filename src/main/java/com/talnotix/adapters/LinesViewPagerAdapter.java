package com.talnotix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.talnotix.entities.LineTrip;
import com.talnotix.fragments.LinesTripFragment;
import com.talnotix.maps.MapUtils;

import java.util.ArrayList;

public class LinesViewPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = "LinesViewPagerAdapter";
	LinesTripFragment fragment;
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	private ArrayList<LineTrip> linesTrip = new ArrayList<>();
	private MapUtils mapUtils;
	FragmentManager fm;

	public LinesViewPagerAdapter(FragmentManager fm, ArrayList<LineTrip> linesTrip, MapUtils mapUtils) {
		super(fm);
		this.fm = fm;
		this.linesTrip = linesTrip;
		this.mapUtils = mapUtils;
	}

	@Override
	public Fragment getItem(int index) {
		fragment = new LinesTripFragment();
		fragment.setLineTrip(linesTrip.get(index));
		fragment.setMapUtils(mapUtils);
		return fragment;
	}

	@Override
	public int getCount() {
		return linesTrip.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns the fragment created last. Because the pager can create neighbouring pages ahead of
	 * time, this may not be the page on screen.
	 */
	public LinesTripFragment getFragment() {
		return fragment;
	}

	public void setData(ArrayList<LineTrip> linesTrip) {
		this.linesTrip = linesTrip;
		notifyDataSetChanged();
	}

	/**
	 * POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so the trips
	 * passed to setData are shown.
	 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
