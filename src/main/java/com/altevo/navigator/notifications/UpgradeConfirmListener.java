package com.altevo.navigator.notifications;

import android.widget.CompoundButton;

/**
 * The confirm check box of a row: the notification is confirmed when the list closes.
 */
class UpgradeConfirmListener implements CompoundButton.OnCheckedChangeListener {
    public final NavigatorNotification notification;

    public UpgradeConfirmListener(NavigatorNotification notification) {
        this.notification = notification;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.notification.confirmed = isChecked;
    }
}
