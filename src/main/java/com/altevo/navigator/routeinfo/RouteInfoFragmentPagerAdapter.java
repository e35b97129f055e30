package com.altevo.navigator.routeinfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the route info: 0 routing points, 1 itinerary, 2 route setup. The pages are tagged
 * "android:switcher:<pager id>:<position>", which the activity looks them up by.
 */
public class RouteInfoFragmentPagerAdapter extends FragmentPagerAdapter
{
    /** Number of pages, one for each tab. */
    public int tabCount = 3;

    public RouteInfoFragmentPagerAdapter( FragmentManager fm, int behavior )
    {
        super( fm, behavior );
    }

    @Override
    public Fragment getItem( int position )
    {
        switch ( position )
        {
            case 0:
                return new RtgPointsFragment();
            case 1:
                return new ItineraryFragment();
            default:
                return new RouteSetupFragment();
        }
    }

    @Override
    public int getCount()
    {
        return tabCount;
    }
}
