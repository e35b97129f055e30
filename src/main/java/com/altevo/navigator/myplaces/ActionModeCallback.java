/*
 * Hosts the contextual action bar used for multi-selection in the routes list. The bar's menu
 * offers delete and select-all; delete asks for confirmation and hands the work to
 * DeleteSelectedListener. Select-all flips the adapter's selection state and swaps the bar's title
 * and icon to match. When the bar closes, it leaves selection mode, saves the order, detaches the
 * drag helper and redraws the list.
 */
package com.altevo.navigator.myplaces;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

/**
 * Created by ItemEventListener when a long click starts selection mode, together with the drag
 * helper attached for that session.
 */
class ActionModeCallback implements ActionMode.Callback {

    /**
     * Public so that DeleteSelectedListener can reach the fragment through it.
     */
    public final ItemEventListener outer;
    /**
     * The drag helper attached to the list for the lifetime of this action mode; it is detached
     * again in onDestroyActionMode.
     */
    private final ItemTouchHelper touchHelper;

    ActionModeCallback(ItemEventListener o, ItemTouchHelper t) {
        outer = o;
        touchHelper = t;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Context menu
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_favourites, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so it is not updated
        // between invalidations.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        MyRoutesFragment fragment = outer.fragment;
        int itemId = menuItem.getItemId();
        // Deleting with nothing selected is consumed silently, so no empty confirmation dialog
        // appears.
        if (itemId == R.id.menu_delete) {
            // check if we have something selected
            if (fragment.adapter.selectedItems.size() == 0)
                return true;

            CommonDlgs.createYesNoDialogByRes(
                    fragment.getContext(),
                            0,
                    R.string.gps_files_delete_selected_question,
                    new DeleteSelectedListener(this)).show();
            return true;
        } else if (itemId == R.id.menu_select_all) {
            // The title and icon below follow the adapter's selectionMode after the toggle: when
            // it is set, the icon shows an empty box to offer undoing; otherwise the title shows
            // the current count.
            fragment.adapter.toggleSelectionMode();
            SearchableDraggableAdapter adapter = fragment.adapter;
            if (adapter.selectionMode) {
                actionMode.setTitle(R.string.selected_all);
                actionMode.getMenu().findItem(itemId).setIcon(R.drawable.ic_baseline_check_box_outline_blank_24);
            }
            else {
                actionMode.setTitle(fragment.getString(R.string.x_selected, adapter.selectedItems.size()));
                actionMode.getMenu().findItem(itemId).setIcon(R.drawable.ic_baseline_check_box_24);
            }
            return true;
        }
        // Unknown items return false so the framework may handle them elsewhere.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // clean up after action mode
        MyRoutesFragment fragment = outer.fragment;
        fragment.adapter.inSelectionMode = false;
        fragment.adapter.clearSelection();
        // Runs after the selection is cleared, so any reordering done by dragging during selection
        // mode is saved.
        fragment.adapter.saveOrder();
        // Passing null detaches the drag helper, so items can no longer be dragged outside
        // selection mode.
        touchHelper.attachToRecyclerView(null);
        // A full refresh is needed because every row must hide its check button, not just the rows
        // that changed.
        fragment.adapter.notifyDataSetChanged();
    }
}
