package com.altevo.navigator.map;

import android.app.Activity;

import com.altevo.navigator.navigation.NavigationStatus;

/**
 * A long press on the map opens the navigation actions dialog.
 */
class LongPressRunnable implements Runnable {
    public final MapFragment fragment;

    public LongPressRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Activity activity = fragment.getActivity();
        // Only one dialog at a time; the dialog's buttons clear the flag again.
        if (activity == null || fragment.poiDialogOpen)
            return;
        // The dialog is offered only when idle or navigating (as NavigationActionsRunnable checks).
        if (NavigationStatus.status != NavigationStatus.Status.EIdle && !NavigationStatus.isNavigating(false))
            return;
        fragment.poiDialogOpen = true;
        fragment.infoPending = false;
        activity.runOnUiThread(new NavigationActionsRunnable(this));
    }
}
