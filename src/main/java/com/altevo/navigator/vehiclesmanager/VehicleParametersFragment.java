/*
 * Shows the parameter list for the VehiclesProfile singleton and opens an editor for the row that
 * was tapped: a rename dialog for the name, a number box for speed and truck limits, and a picker
 * for route optimization. Each editor's OK callback calls notifyDataSetChanged on the current
 * VehicleParametersAdapter, which rebuilds its rows from the profile. When setupFragment is set, a
 * rename also updates the vehicle carousel.
 */
package com.altevo.navigator.vehiclesmanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.altevo.navigator.Core;
import com.altevo.navigator.analytics.Headquarters;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.Flavors;
import com.altevo.navigator_pro_truck.R;

/**
	Vehicle parameters page of the vehicle profile editor.
 */
public class VehicleParametersFragment extends ListFragment implements Vehicles.VehicleUpdateListener
{
	/** Vehicle profile currently edited. */
	public final VehiclesProfile profile;
	/** Fragment with the profile selection widget. We need to update it when the profile name is changed here. */
	public VehicleSetupFragment setupFragment;
	
	/**
		Listener for vehicle rename event.
	 */
	public interface OnRenameListener
	{
	}
	
	/**
		Constructs vehicle parameters fragment.
	 */
	public VehicleParametersFragment()
	{
		// The singleton is captured once, so every edit made on this page goes to that one profile
		// object.
		profile = VehiclesProfile.getInstance();
		
		Headquarters.sendEvent("mpfc_vehicle_parameters", "settings_started");
	}
	
	@Override
	public void onVehiclesUpdated()
	{
		// Here the adapter is replaced outright rather than notified. The setup fragment calls
		// this after its carousel switches the active profile.
		setListAdapter(new VehicleParametersAdapter(getActivity(), profile));
	}

	/**
		Handle "click" on vehicle parameters list.
	 */
	@Override
	public void onListItemClick(ListView lv, View v, int pos, long id)
	{
		
		// Rows come from the adapter's items vector, so each one is a VpItem.
		final VpItem it = (VpItem)getListView().getAdapter().getItem(pos);
		switch(it.type)
		{
		case NAME:
			// rename vehicle
			RenameVehicleDialog.show2(profile.getActiveProfileName(), profile.getActiveProfileName(), getActivity(), new RenameVehicleDialog.RenameVehicleOnOk()
			{
				@Override
				public void onOk(String name)
				{
								VehicleParametersAdapter a = (VehicleParametersAdapter)getListView().getAdapter();
					a.notifyDataSetChanged();
					
					VehicleSetupFragment vf = setupFragment;
					if (vf != null)
					{
						// The carousel entry at the setup fragment's selected index receives the
						// new title. notifyItemChanged rebinds that entry, and the posted
						// invalidate redraws the carousel after the current layout pass.
						vf.adapter.vehicles.getVehicleParams(vf.selectedVehicleIndex).title = name;
						vf.adapter.notifyItemChanged(vf.selectedVehicleIndex);
						vf.itemList.post(vf.itemList::invalidate);
					}
				}
			},
			true);
			break;
		case TYPE:
			break;
		case DIVIDER:
			break;
		case CHECKED:
			break;
		case NUMBER:
			// display edit box for the number.
			final ValuesWithUnitsInputBox vu = new ValuesWithUnitsInputBox(VehiclesProfile.getUnitSystem(profile.getVehicleType()), getActivity(),
				new ValuesWithUnitsInputBox.OK()
				{
					@Override
					public void onOk()
					{
						final VehicleParametersAdapter a = (VehicleParametersAdapter)getListView().getAdapter();
						a.notifyDataSetChanged();
					}
				});
			
			// Speed can always be edited. The other numeric rows need the feature or the flavor
			// flag; without either, the upgrade prompt is shown and the method returns before the
			// input box opens.
			if (!Core.hasFeature("truck_restrictions"))
			{
				// check enabled / disabled truck restrictions
				if ((it.parameter != VehiclesProfile.TruckParameterType.SPEED) && !Flavors.getBoolean(getContext(), "edit_truck_parameters_without_license", false))
				{
					Dialog dlg = CommonDlgs.createConfirmDialog(getActivity(), null, getString(R.string.vehicleproperties_truck_warning),
						getString(R.string.upgrade), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Core.SwetchCustomerToProVersion();
							}
						},
						getString(android.R.string.cancel));
					dlg.show();
					return;
				}
			}
			
			// Speed starts from the custom maximum, or from the default when that is -1, matching
			// what the row displays.
			final double value = it.parameter == VehiclesProfile.TruckParameterType.SPEED ?
				(profile.getMaxSpeed() == -1 ? profile.getDefaultMaxSpeed() : profile.getMaxSpeed()) : profile.getTruckParameter(it.parameter);
			vu.showInputDialog(it.caption, it.parameter, value);
			break;
		case OTHER:
			break;
		case OPTIMIZATION:
		{
			// display the optimization type dialog
			new OptimizationTypePicker(getActivity(), profile.getOptimizationMode(), new OptimizationTypePicker.onButtonPressed()
			{
				@Override
				public void onOptimizationChosen(VehiclesProfile.OptimizationMode mode)
				{
					profile.setOptimizationMode(mode);
								VehicleParametersAdapter a = (VehicleParametersAdapter)getListView().getAdapter();
					a.notifyDataSetChanged();
				}
			});
		} break;
		}	// end of switch
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The fragment instance is kept across configuration changes, so profile and setupFragment
		// survive a rotation.
		setRetainInstance(true);
		
		// create adapter
		setListAdapter(new VehicleParametersAdapter(getActivity(), profile));
		
		// List dividers are removed; the adapter's own divider row separates the sections instead.
		getListView().setDividerHeight(0);
		getListView().setDivider(null);
	}
}
