package com.altevo.navigator.map;

import android.content.DialogInterface;

/**
 * The cancel button of the navigation actions dialog.
 */
class MapFragment$37$1$3 implements DialogInterface.OnClickListener {
    public final NavigationActionsRunnable parent;

    public MapFragment$37$1$3(NavigationActionsRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.owner.fragment.poiDialogOpen = false;
        dialog.dismiss();
    }
}
