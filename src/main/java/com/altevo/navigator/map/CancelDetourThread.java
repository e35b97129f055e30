/*
 * Keeps cancelDetour off the caller's thread: dialog 43 goes up first and comes down only after
 * the call returns, then the map is redrawn.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.RtgNav;

/**
 * Cancels the detour while the progress dialog 43 shows.
 */
class CancelDetourThread extends Thread {
    public final MapFragment fragment;

    public CancelDetourThread(MapFragment fragment) {
        super("MF MapFragment::cancelDetour");
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        MapActivity activity = (MapActivity) fragment.getActivity();
        // The fragment has no activity: nothing is cancelled.
        if (activity == null)
            return;
        activity.showDialogOnUi(43);
        RtgNav.getInstance().cancelDetour();
        activity.removeDialogOnUi(43);
        fragment.map.invalidateMap();
    }
}
