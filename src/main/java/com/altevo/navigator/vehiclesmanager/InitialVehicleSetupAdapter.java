/*
 * Feeds a RecyclerView with one cell per vehicle in the assigned Vehicles collection, showing the
 * vehicle's title and an icon for its type. The vehicles field must be set before the adapter is
 * attached, because every count and bind reads it. indexOfVehicle lets callers find a vehicle's
 * position from its title.
 */
package com.altevo.navigator.vehiclesmanager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altevo.navigator_pro_truck.R;

public class InitialVehicleSetupAdapter extends RecyclerView.Adapter<InitialVehicleSetupAdapter.ViewHolder>
{
	static public class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View view)
		{
			super(view);
		}
		public TextView nameText;
		public ImageView iconView;
	}

	public Vehicles vehicles;

	/**
	 * Uses a case-sensitive exact title match and returns the position of the first matching
	 * vehicle, or -1 when none matches.
	 */
	public int indexOfVehicle(@NonNull String vehicleTitle)
	{
		for (Vehicles.VehicleParams vehicle: vehicles.vehicleParams)
		{
			if (vehicle.title.equals(vehicleTitle))
				return vehicles.vehicleParams.indexOf(vehicle);
		}
		return -1;
	}

	@Override
	public int getItemCount()
	{
		return vehicles.getVehicleCount();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		holder.nameText.setText(vehicles.getVehicleParams(position).title);
		holder.iconView.setImageResource(Vehicles.getVehicleIconRes(vehicles.getVehicleParams(position).type));
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The view is inflated against the parent for its layout params but not attached;
		// RecyclerView attaches it itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carousel_vehicle, parent, false);
		ViewHolder viewHolder = new ViewHolder(v);
		viewHolder.nameText = v.findViewById(R.id.list_item_text);
		viewHolder.iconView = v.findViewById(R.id.list_item_icon);

		return viewHolder;
	}
}
