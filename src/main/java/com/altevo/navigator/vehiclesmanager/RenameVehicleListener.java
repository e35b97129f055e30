package com.altevo.navigator.vehiclesmanager;

import android.app.Dialog;
import android.content.Context;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class RenameVehicleListener implements CommonDlgs.onInputButton
{
	String oldName;
	RenameVehicleDialog.RenameVehicleOnOk onOkCallback;
	boolean selectAfterRename;
	Context context;

	RenameVehicleListener(final String currentTitle, boolean selectAfterRename, RenameVehicleDialog.RenameVehicleOnOk callback, final Context context)
	{
		this.oldName = currentTitle;
		this.selectAfterRename = selectAfterRename;
		this.onOkCallback = callback;
		this.context = context;
	}

	@Override public void onOption() {}
	@Override
	public void onInput(String newName)
	{
		// A rename to the unchanged name ends silently, and the callback is not called. Adding a
		// vehicle goes on: the type's name offered as a start may be kept as the new vehicle's name.
		if (selectAfterRename && newName.equals(oldName))
			return;

		// The duplicate check runs before any rename, so an existing vehicle is never overwritten.
		// The callback is skipped here too.
		if (VehiclesProfile.getInstance().hasVehicle(newName) == true)
		{
			Dialog errorDialog = CommonDlgs.createWarningDialogByRes(context, R.string.duplicate_name);
			errorDialog.show();
			return;
		}

		// When oldName does not exist, nothing is renamed, but selection and the callback still
		// run with newName. Adding a vehicle (no selection afterwards) renames nothing: oldName is
		// then only the type's name offered as a start.
		if (selectAfterRename && VehiclesProfile.getInstance().hasVehicle(oldName) == true)
		{
			VehiclesProfile.getInstance().renameVehicle(oldName, newName);
			// Compared ignoring case, so an active vehicle named with different case still moves
			// to the new name.
			if (oldName.equalsIgnoreCase(VehiclesProfile.getInstance().getActiveProfileName()))
				VehiclesProfile.getInstance().selectProfile(newName, false);
		}
		if (selectAfterRename == true)
		{
			VehiclesProfile profile = VehiclesProfile.getInstance();
			profile.selectProfile(newName);
			newName.equals(profile.getActiveProfileName());
		}

		onOkCallback.onOk(newName);
	}
	@Override public void onCancel() {}
}
