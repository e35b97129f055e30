/*
 * Builds text lines from the active vehicle of the VehiclesProfile singleton and shows them with
 * simple_list_item_1. refresh rebuilds the whole list after the view is created and again on each
 * resume, so edits made on other pages appear on return.
 */
package com.altevo.navigator.vehiclesmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

/**
 * Testing page of the vehicle setup: the values the routing engine gets for the active vehicle.
 */
public class RouteEngineParametersFragment extends ListFragment
{
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		refresh();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refresh();
	}

	public void refresh()
	{
		VehiclesProfile p = VehiclesProfile.getInstance();
		ArrayList<String> lines = new ArrayList<>();
		lines.add("vehicle = " + p.getActiveProfileName() + " (" + p.getVehicleType() + ")");
		lines.add("optimization = " + p.getOptimizationMode());
		// A stored -1 means the vehicle has no limit of its own, so the type default shows
		// instead, e.g. 90 km/h for a truck.
		lines.add("max speed = " + (p.getMaxSpeed() == -1 ? p.getDefaultMaxSpeed() : p.getMaxSpeed()) + " km/h");
		// SPEED already has the line above and NONE holds no value; the rest print with lower-case
		// names, e.g. gross_weight = 0.0.
		for (VehiclesProfile.TruckParameterType t : VehiclesProfile.TruckParameterType.values())
			if (t != VehiclesProfile.TruckParameterType.SPEED && t != VehiclesProfile.TruckParameterType.NONE)
				lines.add(t.name().toLowerCase() + " = " + p.getTruckParameter(t));
		lines.add("u-turn = " + p.isUTurnAllowed() + ", hazmat = " + p.isHazardousMaterial());
		lines.add("avoid toll = " + p.avoidTollRoads() + ", charge = " + p.avoidChargeRoads() + ", congestion = " + p.avoidCongestionCharge());
		for (VehiclesProfile.FunctionalRoadClass rc : VehiclesProfile.FunctionalRoadClass.values())
		{
			RoadClassParameters r = p.getRoadClassParameters(rc);
			lines.add(rc.name() + ": " + r.urbanSpeed + " / " + r.extraUrbanSpeed + " km/h, preference " + r.preference);
		}
		// A fresh adapter replaces the previous one on every call.
		setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, lines));
	}
}
