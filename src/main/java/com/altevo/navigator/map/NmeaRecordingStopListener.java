/*
 * Stops an active NMEA recording when the button is clicked, then refreshes the control panels.
 */
package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.gps.io.IOManager;

/**
 * Stops the NMEA recording.
 */
class NmeaRecordingStopListener implements View.OnClickListener {
    public final MapFragment fragment;

    public NmeaRecordingStopListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        IOManager manager = fragment.app.ioManager;
        if (manager != null && manager.recorder.isRecording())
            manager.recorder.stop();
        // Runs even when nothing was recording, so the panels match the recorder's actual state.
        fragment.updateControlPanels();
    }
}
