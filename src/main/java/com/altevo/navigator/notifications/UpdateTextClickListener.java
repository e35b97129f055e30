/*
 * Passes a click on an update's text on to its list row, so the row's item click handling runs.
 */
package com.altevo.navigator.notifications;

import android.view.View;
import android.widget.ListView;

/**
 * A click on an update's text acts as a click on its row.
 */
class UpdateTextClickListener implements View.OnClickListener {
    public final NotificationsListAdapter adapter;
    public final ListView listView;
    public final int position;

    public UpdateTextClickListener(NotificationsListAdapter adapter, ListView listView, int position) {
        this.adapter = adapter;
        this.listView = listView;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // getChildAt counts only the visible children. For example, item 7 with first visible item
        // 5 is child 2.
        View row = this.listView.getChildAt(this.position - this.listView.getFirstVisiblePosition());
        this.listView.performItemClick(row, this.position, this.adapter.getItemId(this.position));
    }
}
