/*
 * Handles the check box of one child row. Checking marks every region of that row for download,
 * and unchecking clears the download mark only from regions whose status is below tag. The list is
 * then refreshed.
 */
package com.altevo.navigator.mapmanager;

import android.widget.CompoundButton;

import com.altevo.navigator.mapmanager.region.RegionAction;

/**
 * The check box of a row: marks all its regions for download, or unmarks those with an update.
 */
class RegionsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
	public final RegionsExpandableListAdapter adapter;
	public final int groupPosition;
	public final int childPosition;

	public RegionsCheckedChangeListener(RegionsExpandableListAdapter adapter, int groupPosition, int childPosition)
	{
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		RegionsExpandableListAdapter.RegionsList regions = (RegionsExpandableListAdapter.RegionsList) adapter.getChild(groupPosition, childPosition);
		// A missing child gives null, and nothing changes then.
		if (regions == null)
			return;
		if (isChecked)
			regions.downloadAll();
		else
		{
			for (RegionAction region : regions)
			{
				// Regions with status at or above tag keep their mark: status 1 with tag 2 is
				// cleared, status 2 with tag 2 stays.
				if (region.status < region.tag)
					region.clearAction(RegionAction.ActionType.ACTION_DOWNLOAD);
			}
		}
		// Runs after either branch, so the rows redraw with the new marks.
		adapter.notifyDataSetChanged();
	}
}
