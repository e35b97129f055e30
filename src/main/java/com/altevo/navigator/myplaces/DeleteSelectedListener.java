/*
 * Runs after the user confirms deleting the selection in the action bar. Each selected item's
 * stored entry is deleted, together with the routes inside it when the item is a group. The items
 * are then removed from the adapter, and the count and empty view are updated.
 */
package com.altevo.navigator.myplaces;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class DeleteSelectedListener implements CommonDlgs.onQuestionButton {

    private final ActionModeCallback outer;

    DeleteSelectedListener(ActionModeCallback o) {
        outer = o;
    }

    @Override
    public void onPositive() {
        ItemEventListener listener = outer.outer;
        // iterate over all selected items and delete them
        for (SearchableDraggableItem sdi : listener.fragment.adapter.selectedItems) {
            if (sdi instanceof SearchableDraggableItem.Group)
                MyRoutesRecyclerAdapter.deleteGroupRoutes(sdi.index);
            RtgNav.getInstance().deleteRoute(sdi.path);
        }
        listener.fragment.adapter.deleteSelected();
        // update title of action mode
        listener.fragment.actionMode.setTitle(listener.fragment.getString(R.string.x_selected, listener.fragment.adapter.selectedItems.size()));
        listener.fragment.updateEmptyView();
    }

    @Override
    public void onResult(boolean showAgain) { }
    @Override
    public void onNegative() { }
}
