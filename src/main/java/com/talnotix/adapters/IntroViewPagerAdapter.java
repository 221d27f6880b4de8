/*
 * Supplies a fixed three-page pager. Each IntroFragment page is built fresh in getItem and
 * receives its index, 0 to 2, under the "slider" argument key.
 */
package com.talnotix.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talnotix.fragments.IntroFragment;

public class IntroViewPagerAdapter extends FragmentStatePagerAdapter {

	IntroFragment fragment;

	public IntroViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		// The field is overwritten on every call, so it only holds the page built last.
		fragment = new IntroFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("slider", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
