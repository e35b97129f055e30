/*
 * Handles the cancel button of the navigation actions dialog: it clears poiDialogOpen so the
 * dialog can open again, then closes it.
 */
package com.altevo.navigator.map;

import android.content.DialogInterface;

/**
 * The cancel button of the navigation actions dialog.
 */
class NavigationActionsCancelButtonListener implements DialogInterface.OnClickListener {
    public final NavigationActionsRunnable parent;

    public NavigationActionsCancelButtonListener(NavigationActionsRunnable parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is cleared first, as the choice and cancel listeners also do.
        parent.owner.fragment.poiDialogOpen = false;
        dialog.dismiss();
    }
}
