/*
 * Stops the NMEA replay by passing the stop-replaying menu action to the host activity, then
 * refreshes the control panels.
 */
package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator_pro_truck.R;

/**
 * Stops the NMEA replay, as the menu's stop item does.
 */
class NmeaReplayStopListener implements View.OnClickListener {
    public final MapFragment fragment;

    public NmeaReplayStopListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The fragment must be hosted by a MapActivity for the cast to succeed.
     */
    @Override
    public final void onClick(View v) {
        ((MapActivity) fragment.getActivity()).onMenuItemAction(R.id.menu_stop_replaying);
        fragment.updateControlPanels();
    }
}
