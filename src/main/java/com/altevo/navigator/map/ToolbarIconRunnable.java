/*
 * Runs on the UI thread and updates toolbar item 2: a skip icon when the waypoint can be skipped,
 * a flag icon otherwise. It changes both the item's stored icon and the icon of any matching
 * button already on screen.
 */
package com.altevo.navigator.map;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.altevo.navigator_pro_truck.R;

/**
 * Callback runnable to be called on a UI thread
 */
class ToolbarIconRunnable implements Runnable {
    /// Listener that initiated the runnable.
    public final WaypointSkipCheckRunnable owner;
    /// Whether the waypoint can be skipped.
    public final boolean enabled;

    public ToolbarIconRunnable(WaypointSkipCheckRunnable _owner, final boolean enabled1) {
        owner = _owner;
        enabled = enabled1;
    }

    @Override
    public void run() {
        int icon = enabled ? R.drawable.ic_skip_wpt_36dp : R.drawable.ic_flag_wpt_36dp;
        MapToolbar toolbar = owner.toolbar;

        // Find the item
        MapToolbar.Item item = toolbar.findItem(2);
        // If the toolbar has no item with id 2, nothing changes.
        if (item == null)
            return;

        // Update the icon
        item.iconRes = icon;

        // Find the button, first in the first row, then in the second one
        View button = null;
        // Buttons store their item index in the tag, and untagged children are skipped. The second
        // row is searched only if it exists and the first row had no match.
        if (toolbar.firstRow != null) {
            for (int i = 0; i < toolbar.firstRow.getChildCount(); i++) {
                View v = toolbar.firstRow.getChildAt(i);
                Object tag = v.getTag();
                if (tag == null)
                    continue;
                int index = ((Integer) tag).intValue();
                // item is reused as the loop variable; its icon was already changed above.
                item = toolbar.items.get(index);
                if (item.itemId == 2) {
                    button = v;
                    break;
                }
            }
            if (button == null && toolbar.secondRow != null)
                for (int i = 0; i < toolbar.secondRow.getChildCount(); i++) {
                    View v = toolbar.secondRow.getChildAt(i);
                    Object tag = v.getTag();
                    if (tag == null)
                        continue;
                    int index = ((Integer) tag).intValue();
                    item = toolbar.items.get(index);
                    if (item.itemId == 2) {
                        button = v;
                        break;
                    }
                }
        }
        // An image button takes the icon directly, while a text button gets it as its top compound
        // drawable.
        if (button != null) {
            // new Skip Icon for skip waypoint
            if (button instanceof ImageButton) {
                ((ImageButton) button).setImageResource(icon);
            } else if (button instanceof Button) {
                ((Button) button).setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
        }
    }
}
