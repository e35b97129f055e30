package com.altevo.navigator.mapmanager;

import android.view.View;

/**
 * The select button of a group row: opens the select/deselect popup (GroupSelectPopupRunnable).
 */
class GroupSelectClickListener implements View.OnClickListener
{
	public final RegionsExpandableListAdapter adapter;
	public final int groupPosition;

	public GroupSelectClickListener(RegionsExpandableListAdapter adapter, int groupPosition)
	{
		this.adapter = adapter;
		this.groupPosition = groupPosition;
	}

	@Override
	public final void onClick(View v)
	{
		v.post(new GroupSelectPopupRunnable(this, v));
	}
}
