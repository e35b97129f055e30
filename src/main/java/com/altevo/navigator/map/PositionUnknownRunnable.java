/*
 * Shows a long toast saying the position on the route is unknown, reaching the fragment through
 * the detour listener. Nothing happens once the fragment has no activity.
 */
package com.altevo.navigator.map;

import android.widget.Toast;

import com.altevo.navigator_pro_truck.R;

/**
 * Shows the position unknown toast.
 */
class PositionUnknownRunnable implements Runnable {
    public final SetDetourRunnable owner;

    public PositionUnknownRunnable(SetDetourRunnable _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        DetourLengthListener detourListener = owner.parent;
        if (detourListener.fragment.getActivity() != null) {
            String text = detourListener.fragment.getString(R.string.position_on_route_unknown);
            Toast.makeText(detourListener.fragment.getActivity(), text, Toast.LENGTH_LONG).show();
        }
    }
}
