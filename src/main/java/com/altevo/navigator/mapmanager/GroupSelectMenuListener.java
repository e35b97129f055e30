/*
 * Reacts to a pick in a group's selection popup by marking every region of the stored group for
 * download, or clearing that mark, and then asks the adapter to redraw.
 */
package com.altevo.navigator.mapmanager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.altevo.navigator_pro_truck.R;

class GroupSelectMenuListener implements PopupMenu.OnMenuItemClickListener
{
	//parent
	public final RegionsExpandableListAdapter adapter;
	//this arg
	public final int position;
	
	public GroupSelectMenuListener(RegionsExpandableListAdapter adapter, int position)
	{
		this.adapter  = adapter;
		this.position = position;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.item_select:
				// A null continent skips the continent filter, so every region list in the group
				// is affected.
				adapter.selectGroupRegions(position, null, true);
				break;
				
			case R.id.item_deselect:
				adapter.selectGroupRegions(position, null, false);
				break;
		}
		
		adapter.notifyDataSetChanged();
		return true;
	}
}
