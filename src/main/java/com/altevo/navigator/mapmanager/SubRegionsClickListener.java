package com.altevo.navigator.mapmanager;

import android.view.View;

import com.altevo.navigator_pro_truck.R;

/**
 * The sub-regions button of a row: shows the SubRegionsPicker for the row's regions over the map
 * manager; Back closes it.
 */
class SubRegionsClickListener implements View.OnClickListener
{
	public final RegionsExpandableListAdapter adapter;
	public final RegionsExpandableListAdapter.RegionsList regions;

	public SubRegionsClickListener(RegionsExpandableListAdapter adapter, RegionsExpandableListAdapter.RegionsList regions)
	{
		this.adapter = adapter;
		this.regions = regions;
	}

	@Override
	public final void onClick(View v)
	{
		SubRegionsPicker.regions = regions;
		SubRegionsPicker.closedListener = adapter;
		adapter.activity.getSupportFragmentManager().beginTransaction()
				.add(R.id.map_manager_root, new SubRegionsPicker(), "SUBREGIONS")
				.addToBackStack("SUBREGIONS")
				.commit();
	}
}
