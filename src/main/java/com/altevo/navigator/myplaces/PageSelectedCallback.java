package com.altevo.navigator.myplaces;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * A new page: ends the selection mode of the pages, selects the page's tab and sets the fab and
 * search field for it.
 */
class PageSelectedCallback extends ViewPager2.OnPageChangeCallback
{
    public final MyPlacesActivity activity;

    public PageSelectedCallback(MyPlacesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position)
    {
        for (Fragment page : activity.getSupportFragmentManager().getFragments())
        {
            if (page instanceof MyPlacesFragmentPagerAdapter.MultiSelectFragment)
                ((MyPlacesFragmentPagerAdapter.MultiSelectFragment) page).finishActionMode();
        }
        TabLayout tabs = activity.tabLayout;
        if (tabs != null && tabs.getSelectedTabPosition() != position && position < tabs.getTabCount())
            tabs.selectTab(tabs.getTabAt(position));
        if (activity.searchInput != null && activity.searchInput.getText().length() > 0)
            activity.searchInput.setText("");
        activity.updateUiForTab(position);
    }
}
