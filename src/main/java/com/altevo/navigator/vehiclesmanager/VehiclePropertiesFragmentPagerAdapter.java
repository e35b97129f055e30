package com.altevo.navigator.vehiclesmanager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
	FragmentStateAdapter to be used with ViewPager2 to display tabbed interface for car properties fragments.
 */
class VehiclePropertiesFragmentPagerAdapter extends FragmentStateAdapter
{
	/** Current number of defined tabs. */
	public int pageCount;

	/** Skip the first page. */
	public boolean skipFirstPage;

	/**
		Construct the adapter.
	 */
	public VehiclePropertiesFragmentPagerAdapter(@NonNull FragmentManager fm, @NonNull Lifecycle lc)
	{
		super(fm, lc);
	}
	
	@NonNull
	@Override
	public Fragment createFragment(int position)
	{
		// With skipFirstPage set, position 0 maps to the parameters page. For example, pageCount 3
		// gives parameters, road restrictions and route engine parameters.
		if (skipFirstPage)
			position++;

		switch (position)
		{
			case 0:
				return new VehiclesManagerFragment();
			case 1:
				return new VehicleParametersFragment();
			case 2:
				return new RoadRestrictionsFragment();
			case 3:
				return new RouteEngineParametersFragment();
		}
		// pageCount must keep positions within the cases above.
		return null;
	}
	
	@Override
	public int getItemCount()
	{
		// Must equal the tab count, because pager and tab positions are matched one to one.
		return pageCount;
	}
}
