package com.altevo.navigator.map;

import com.altevo.navigator.RtgNav;

/**
 * Sets the detour while the progress dialog 44 shows; an unknown position on the route is
 * told by a toast.
 */
class SetDetourRunnable implements Runnable {
    public final DetourLengthListener parent;
    public final int detourLength;

    public SetDetourRunnable(DetourLengthListener parent, int detourLength) {
        this.parent = parent;
        this.detourLength = detourLength;
    }

    @Override
    public final void run() {
        MapActivity activity = (MapActivity) parent.fragment.getActivity();
        if (activity == null)
            return;
        activity.showDialogOnUi(44);
        boolean set = RtgNav.getInstance().setDetour(parent.detourStart, detourLength);
        activity.removeDialogOnUi(44);
        if (!set)
            activity.runOnUiThread(new PositionUnknownRunnable(this));
        else
            parent.fragment.map.invalidateMap();
    }
}
