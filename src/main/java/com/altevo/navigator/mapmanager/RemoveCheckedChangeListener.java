package com.altevo.navigator.mapmanager;

import android.widget.CompoundButton;

import com.altevo.navigator.mapmanager.region.RegionAction;

/**
 * The check box of a row of the delete list: marks or unmarks the region for removal.
 */
class RemoveCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	public final RemoveDataListAdapter adapter;
	public final int position;

	public RemoveCheckedChangeListener(RemoveDataListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		RegionAction item = adapter.getItem(position);
		if (isChecked)
			item.setAction(RegionAction.ActionType.ACTION_REMOVE, true);
		else
			item.clearAction(RegionAction.ActionType.ACTION_REMOVE);
	}
}
