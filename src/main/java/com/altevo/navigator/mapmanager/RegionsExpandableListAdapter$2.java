package com.altevo.navigator.mapmanager;

import android.view.View;

/**
 * The select button of a group row: opens the select/deselect popup (RegionsExpandableListAdapter$2$1).
 */
class RegionsExpandableListAdapter$2 implements View.OnClickListener
{
	public final RegionsExpandableListAdapter adapter;
	public final int groupPosition;

	public RegionsExpandableListAdapter$2(RegionsExpandableListAdapter adapter, int groupPosition)
	{
		this.adapter = adapter;
		this.groupPosition = groupPosition;
	}

	@Override
	public final void onClick(View v)
	{
		v.post(new RegionsExpandableListAdapter$2$1(this, v));
	}
}
