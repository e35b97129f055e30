/*
 * Builds and shows the selection popup for one group, anchored on the given view. It reads the
 * adapter and group position from the click listener that created it, and passes them to a
 * GroupSelectMenuListener that applies the chosen item.
 */
package com.altevo.navigator.mapmanager;

import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import com.altevo.navigator_pro_truck.R;

class GroupSelectPopupRunnable implements Runnable
{
	public final GroupSelectClickListener parent;
	public final View anchor;

	public GroupSelectPopupRunnable(GroupSelectClickListener adapter, View v)
	{
		parent = adapter;
		anchor = v;
	}

	@Override
	public final void run()
	{
        final RegionsExpandableListAdapter adapter = parent.adapter;
        final int selected_group = parent.groupPosition;

		PopupMenu popup_menu = new PopupMenu(adapter.activity, anchor);

		// The listener is set before the menu is shown, so the first pick is already handled.
		popup_menu.setOnMenuItemClickListener(new GroupSelectMenuListener(adapter, selected_group));

		SupportMenuInflater inflater = new SupportMenuInflater(adapter.activity);
		inflater.inflate(R.menu.menu_download_manager_item_selection, popup_menu.getMenu());

		popup_menu.show();
	}
}
