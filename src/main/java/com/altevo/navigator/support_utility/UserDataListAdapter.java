/*
 * Shows each user data file as a row whose label joins its description with its base name, plus a
 * checkbox bound to its selected flag. Ticking or unticking a box writes the new state into the
 * shared UserDataFile object, and the user data copy routine skips any file whose flag is false.
 */
package com.altevo.navigator.support_utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.altevo.navigator_pro_truck.R;

import java.util.ArrayList;
import java.util.List;

public class UserDataListAdapter extends ArrayAdapter<UserData.UserDataFile> {

	public ArrayList<UserData.UserDataFile> items;

	public UserDataListAdapter(Context context, int resourceId, List<UserData.UserDataFile> items)
	{
		super(context, resourceId, items);
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call, and the view passed in for reuse is ignored.
		final View v = inflater.inflate(R.layout.support_user_data_item, parent, false);

		final UserData.UserDataFile item = items.get(position);

		final TextView name = (TextView)v.findViewById(R.id.userDataName);
		name.setText(item.description + " (" + item.name + ")");

		final CheckBox selected = (CheckBox)v.findViewById(R.id.selectedCheck);
		// The checked state is set before the listener is attached, so showing the stored state
		// never writes back into the item.
		selected.setChecked(item.selected);
		selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// set selected flag of new selected item
				items.get(position).selected = isChecked;
			}
		});

		return v;
	}
}
