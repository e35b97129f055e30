/*
 * Runs once the user confirms moving the selected items onto a drop target. The selected routes
 * are moved first and then the selected items, both to the same position. After that the action
 * bar title and the list are brought up to date.
 */
package com.altevo.navigator.myplaces;

import com.altevo.navigator.utils.CommonDlgs;
import com.altevo.navigator_pro_truck.R;

class MoveItemListener implements CommonDlgs.onQuestionButton {

    private final ItemEventListener outer;
    private final int position;

    MoveItemListener(ItemEventListener o, int p) {
        outer = o;
        // Adapter position of the drop target, either the back row at 0 or a group row.
        position = p;
    }

    @Override
    public void onPositive() {
        // move the selected items in adapter instance
        MyRoutesRecyclerAdapter adapter = outer.fragment.adapter;
        // Both moves take the same target position; moveSelectedRoutes is called before
        // moveSelectedTo.
        adapter.moveSelectedRoutes(position);
        adapter.moveSelectedTo(position);
        // update title of action mode
        outer.fragment.actionMode.setTitle(outer.fragment.getString(R.string.x_selected, adapter.selectedItems.size()));
        // notify of changes
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(boolean showAgain) { }
    @Override
    public void onNegative() { }
}
