/*
 * Closes the detour length dialog and hands the chosen index, along with this listener's fields,
 * to SetDetourRunnable on a separate thread.
 */
package com.altevo.navigator.map;

import android.content.DialogInterface;

/**
 * The detour length was chosen: the detour is set on its own thread.
 */
class DetourLengthListener implements DialogInterface.OnClickListener {
    public final MapFragment fragment;
    public final int detourStart;
    public final String[] items;

    public DetourLengthListener(MapFragment fragment, int detourStart, String[] items) {
        this.fragment = fragment;
        this.detourStart = detourStart;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The thread name identifies this work in thread dumps; which is the index of the chosen
        // item.
        new Thread(new SetDetourRunnable(this, which), "MF MapFragment::setDetour").start();
    }
}
