/*
 * Supplies the two odometer screen pages to the pager.
 */
package com.altevo.navigator.odometer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The odometer screen's pages: 0 odometers, 1 journey history. FragmentPagerAdapter tags them
 * "android:switcher:<pager id>:<position>".
 */
public class OdometerFragmentPagerAdapter extends FragmentPagerAdapter {
    public int tabCount = 2;

    public OdometerFragmentPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the odometers page and any other position gives the history. The pager
        // calls getItem only when no fragment exists yet under that position's tag.
        return position == 0 ? new OdometersFragment() : new HistoryFragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
