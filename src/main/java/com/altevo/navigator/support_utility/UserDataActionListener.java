/*
 * Handles the user-data action spinner on the tasks page. It maps the chosen position to a
 * UserDataAction by ordinal and stores it on the activity. For RESTORE it lists the backups under
 * the app data directory in a second spinner, and a choice there sets the activity's
 * selectedBackupName. The spinner entries must therefore follow the order of the enum constants.
 */
package com.altevo.navigator.support_utility;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.Iterator;

class UserDataActionListener implements android.widget.AdapterView.OnItemSelectedListener {
	public final TextView selectBackupTextView;
	public final Spinner backupsListSpinner;
	public final SupportActivity activity;
	public UserDataActionListener(SupportActivity activity, TextView textView, Spinner spinner)
	{
		this.activity = activity;
		selectBackupTextView = textView;
		backupsListSpinner = spinner;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int index, long id)
	{
		// The position indexes UserDataAction.values() directly, e.g. position 4 gives RESTORE; an
		// entry past the last constant would throw.
		SupportActivity.UserDataAction action = SupportActivity.UserDataAction.values()[index];
		activity.userDataAction = action;
		if(action == SupportActivity.UserDataAction.RESTORE) {
			activity.restoreBackups = UserData.listBackups(activity.getAppDataDir());
			// With no backups the picker stays hidden and selectedBackupName keeps its value; if
			// it was never set, executeTasks records the restore as FAILED.
			if(activity.restoreBackups == null || activity.restoreBackups.isEmpty()) {
				Toast.makeText(parent.getContext(), activity.getString(R.string.message_no_restore_data), Toast.LENGTH_LONG).show();
				selectBackupTextView.setVisibility(View.GONE);
				backupsListSpinner.setVisibility(View.GONE);
			} else
			{
				ArrayList backupNames = new ArrayList();
				Pair pair;
				// Takes the second element of each pair as the shown text, in list order, so
				// spinner position i matches restoreBackups index i; the nested listener relies on
				// this to pick the first element as the backup name.
				for(Iterator iterator = activity.restoreBackups.iterator(); iterator.hasNext(); backupNames.add((String)pair.second))
					pair = (Pair)iterator.next();

				ArrayAdapter backupsAdapter = new ArrayAdapter(parent.getContext(), android.R.layout.simple_list_item_1, backupNames);
				backupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				backupsListSpinner.setAdapter(backupsAdapter);
				selectBackupTextView.setVisibility(View.VISIBLE);
				backupsListSpinner.setVisibility(View.VISIBLE);
				backupsListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						activity.selectedBackupName = activity.restoreBackups.get(position).first;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
			}
		} else
		{
			selectBackupTextView.setVisibility(View.GONE);
			backupsListSpinner.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent)
	{
		selectBackupTextView.setVisibility(View.GONE);
		backupsListSpinner.setVisibility(View.GONE);
	}
}
