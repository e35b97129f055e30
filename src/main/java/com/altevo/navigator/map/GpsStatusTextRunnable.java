/*
 * Sets the street line of an InfoTextPanel to either the no-GPS or the GPS-off message, chosen by
 * the flag passed at construction. In full screen the line is blanked instead, and the view is
 * written only when its text would change.
 */
package com.altevo.navigator.map;

import com.altevo.navigator_pro_truck.R;

class GpsStatusTextRunnable implements Runnable {

    public final boolean gpsUnavailable;
    public final InfoTextPanel panel;

    public GpsStatusTextRunnable(InfoTextPanel panel, boolean gpsUnavailable) {
        this.panel = panel;
        this.gpsUnavailable = gpsUnavailable;
    }


    @Override
    public final void run() {
        String text = panel.getResources().getString(gpsUnavailable ? R.string.info_panel_nogps : R.string.info_panel_gpsoff);
        String text2 = MapFragment.fullscreen ? "" : text;	// don't display in full screen mode
        if (text2.compareTo(panel.streetText.getText().toString()) != 0) {
            panel.streetText.setText(text2);
        }

    }

}
