/*
 * Opens a text input dialog for naming a vehicle and hands the entered name to
 * RenameVehicleListener, which checks it, renames, selects and calls back.
 */
package com.altevo.navigator.vehiclesmanager;

import android.content.Context;
import android.text.InputType;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

public class RenameVehicleDialog
{
	public interface RenameVehicleOnOk
	{
		void onOk(final String newTitle);
	}

	/**
	 * currentTitle is only the dialog title; defText is both the prefilled text and the name
	 * treated as the old one. selectAfterRename chooses between renaming an existing vehicle and
	 * naming a new one.
	 */
	public static void show2(final String currentTitle, final String defText, final Context context, final RenameVehicleOnOk callback, boolean selectAfterRename)
	{
		String mess = context.getString(R.string.vehiclesmanager_enter_new_name);
		RenameVehicleListener listener = new RenameVehicleListener(defText, selectAfterRename, callback, context);
		CommonDlgs.createInputDialog(context, currentTitle, mess, InputType.TYPE_CLASS_TEXT, defText,
				context.getString(android.R.string.ok), context.getString(android.R.string.cancel), null, listener).show();
	}
}
