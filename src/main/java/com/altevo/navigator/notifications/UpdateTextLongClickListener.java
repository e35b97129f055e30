/*
 * Shows the notification's full text in an OK-only dialog on a long click.
 */
package com.altevo.navigator.notifications;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A long click on an update shows its whole text (all regions with an update).
 */
class UpdateTextLongClickListener implements View.OnLongClickListener {
    public final NotificationsListAdapter adapter;
    public final NavigatorNotification notification;

    public UpdateTextLongClickListener(NotificationsListAdapter adapter, NavigatorNotification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public boolean onLongClick(View view) {
        // The dialog and the text both use the adapter's context.
        new AlertDialog.Builder(this.adapter.getContext())
                .setMessage(this.notification.getText(this.adapter.getContext()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }
}
