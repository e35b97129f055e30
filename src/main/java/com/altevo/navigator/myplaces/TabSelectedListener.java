/*
 * Shows the page of a tab the user picks; reselecting or leaving a tab does nothing.
 */
package com.altevo.navigator.myplaces;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab click shows its page.
 */
class TabSelectedListener implements TabLayout.OnTabSelectedListener
{
    public final MyPlacesActivity activity;

    public TabSelectedListener(MyPlacesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        // Skipped when the pager already shows that page, as after a swipe where
        // PageSelectedCallback selected the tab.
        if (activity.viewPager.getCurrentItem() != tab.getPosition())
            activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {
    }
}
