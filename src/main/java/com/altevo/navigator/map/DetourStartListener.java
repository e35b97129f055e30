package com.altevo.navigator.map;

import android.content.DialogInterface;

/**
 * The detour start was chosen: the menu of the detour lengths follows.
 */
class DetourStartListener implements DialogInterface.OnClickListener {
    public final MapFragment fragment;
    public final String[] items;

    public DetourStartListener(MapFragment fragment, String[] items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.showDetourLengthDialog(which);
    }
}
