/*
 * Shows one IntineraryFragment page per Itinerary, handing each page the same MapUtils. setData
 * swaps the list and notifies the pager. Because getItemPosition always answers POSITION_NONE, the
 * pager then discards every page and rebuilds each one from the new list through getItem.
 */
package com.talnotix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.talnotix.fragments.IntineraryFragment;
import com.talnotix.maps.MapUtils;
import com.talnotix.tucore.entities.Itinerary;

import java.util.ArrayList;

public class ItineraryViewPagerAdapter extends FragmentStatePagerAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "SlideupViewPagerAdapter";
	IntineraryFragment fragment;
	private ArrayList<Itinerary> itineraries = new ArrayList<Itinerary>();
	private MapUtils mapUtils;
	FragmentManager fm;

	public ItineraryViewPagerAdapter(FragmentManager fm, ArrayList<Itinerary> itineraries, MapUtils mapUtils) {
		super(fm);
		this.fm = fm;
		this.itineraries = itineraries;
		this.mapUtils = mapUtils;
	}

	@Override
	public Fragment getItem(int index) {
		// The field is overwritten on every call, so getFragment returns the page built most
		// recently. That page need not be the one on screen, since the pager also builds
		// neighbouring pages.
		fragment = new IntineraryFragment();
		fragment.setItinerary(itineraries.get(index));
		fragment.setMapUtils(mapUtils);
		return fragment;
	}

	@Override
	public int getCount() {
		return itineraries.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	public IntineraryFragment getFragment() {
		return fragment;
	}

	public void setData(ArrayList<Itinerary> itineraries) {
		this.itineraries = itineraries;
		notifyDataSetChanged();
	}

	/**
	 * POSITION_NONE tells the pager that no existing page survives a data change, which is what
	 * makes setData redraw every page.
	 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
