package com.altevo.navigator.vehiclesmanager;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

/**
 * Road restrictions page of the vehicle setup: the restrictions of the active vehicle, without the
 * profile header.
 */
public class RoadRestrictionsFragment extends ListFragment implements Vehicles.VehicleUpdateListener
{
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		RoadRestrictionsAdapter adapter = new RoadRestrictionsAdapter(requireActivity(), false);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(adapter);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The vehicle may have changed on another page.
		if (getListAdapter() != null)
			((RoadRestrictionsAdapter) getListAdapter()).notifyDataSetChanged();
	}

	/** Another vehicle was chosen in the carousel. */
	@Override
	public void onVehiclesUpdated()
	{
		if (getListAdapter() != null)
			((RoadRestrictionsAdapter) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onPause()
	{
		VehiclesProfile.getInstance().saveProfiles();
		super.onPause();
	}
}
