package com.altevo.navigator.map;

import android.content.DialogInterface;

/**
 * Cancelling the navigation actions dialog allows it to open again.
 */
class NavigationActionsCancelListener implements DialogInterface.OnCancelListener {
    public final NavigationActionsRunnable parent;

    public NavigationActionsCancelListener(NavigationActionsRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        parent.owner.fragment.poiDialogOpen = false;
    }
}
