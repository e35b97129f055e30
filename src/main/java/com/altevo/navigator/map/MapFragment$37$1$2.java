package com.altevo.navigator.map;

import android.content.DialogInterface;

/**
 * Cancelling the navigation actions dialog allows it to open again.
 */
class MapFragment$37$1$2 implements DialogInterface.OnCancelListener {
    public final NavigationActionsRunnable parent;

    public MapFragment$37$1$2(NavigationActionsRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        parent.owner.fragment.poiDialogOpen = false;
    }
}
