/*
 * Receives row events from the routes adapter and turns them into navigation, menus and
 * multi-selection. A click on the back row or on a group changes the group shown by the fragment,
 * and a click on a route opens its context menu. A long click starts selection mode with a drag
 * helper and an action bar. Dropping dragged items asks for confirmation through MoveItemListener,
 * and the other listeners reach the fragment through the public field here.
 */
package com.altevo.navigator.myplaces;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator.utils.ContextMenu;
import com.altevo.navigator.utils.SimpleItemTouchHelper;
import com.altevo.navigator_pro_truck.R;

class ItemEventListener implements SearchableDraggableAdapter.OnAdapterListener {
    public final MyRoutesFragment fragment;

    public ItemEventListener(MyRoutesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // update selection panel
        if (fragment.adapter.inSelectionMode)
            fragment.actionMode.setTitle(fragment.requireContext().getString(R.string.x_selected, count));
    }

    @Override
    public void onItemClick(int position) {
        // Inside a group, position 0 holds the back row, which leads to the parent group.
        if (fragment.adapter.hasBackEntry() && position == 0) {
            // go back
            fragment.setGroup(fragment.adapter.currentGroup.parent);
            return;
        }

        SearchableDraggableItem item = fragment.adapter.getItem(position);
        if (item.type == SearchableDraggableItem.Type.Group) {
            // go inside group
            ((MyPlacesActivity)fragment.activity).searchInput.setText("");
            fragment.setGroup((SearchableDraggableItem.Group)item);
            return;
        }

        // List of possible actions over a route item.
        String[] items = fragment.getResources().getStringArray(R.array.myroutes_action_list);
        // Captured before the menu opens so that the menu title and the later actions use the name
        // as it is now.
        final String name = item.name;
        ContextMenu.createContextMenu(
                fragment.getActivity(),
                name,
                items,
                new ItemActionClickListener(this, item, name, position),
                null,
                R.drawable.ic_alert_question).show();
    }

    @Override
    public void onItemAction(int destination) {
        // With nothing selected there is nothing to move, so no dialog is shown.
        if (fragment.adapter.selectedItems.size() == 0)
            return;

        // are we moving item up?
        boolean backEntryMove = (destination == 0) && fragment.adapter.hasBackEntry();
        SearchableDraggableItem destinationItem = fragment.adapter.getItem(destination);
        // The drop target is taken out of the selection so that an item is never moved into
        // itself.
        if (fragment.adapter.selectedItems.contains(destinationItem))
            fragment.adapter.selectedItems.remove(destinationItem);

        // Ask for confirmation.
        String message;
        SearchableDraggableAdapter adapter = fragment.adapter;
        // The message names the target item only for a move down; a move to the parent uses the
        // count alone.
        if (backEntryMove)
            message = fragment.getString(R.string.move_many_routes_up, adapter.selectedItems.size());
        else
            message = fragment.getString(R.string.move_many_routes_down, adapter.selectedItems.size(), adapter.getItem(destination).name);

        CommonDlgs.createYesNoDialog(fragment.getActivity(), fragment.getString(R.string.myplaces_myroutes), message, new MoveItemListener(this, destination)).show();
    }

    @Override
    public void onItemLongClick() {
        // A long click while selection mode is already on is ignored, so a second action bar and
        // drag helper are never created.
        if (!fragment.adapter.inSelectionMode) {
            // Create our touch helper (now only for selection mode).
            SimpleItemTouchHelper stih = new SimpleItemTouchHelper(fragment.adapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(stih);
            touchHelper.attachToRecyclerView(fragment.recyclerView);

            // Start the contextual action bar for multi selection
            fragment.actionMode = fragment.activity.startActionMode(new ActionModeCallback(this, touchHelper));
            // Set before the refresh so that every rebound row sees selection mode and shows its
            // check button.
            fragment.adapter.inSelectionMode = true;
            fragment.adapter.notifyDataSetChanged();// we need to refresh entire list to show check button

            fragment.actionMode.setTitle(fragment.getString(R.string.x_selected, fragment.adapter.selectedItems.size()));
        }
    }
}
