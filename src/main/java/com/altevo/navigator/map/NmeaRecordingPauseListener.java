package com.altevo.navigator.map;

import android.view.View;

import com.altevo.navigator.gps.io.IOManager;

/**
 * Pauses or resumes the NMEA recording; the recorder reports the new state to
 * onRecorderPaused.
 */
class NmeaRecordingPauseListener implements View.OnClickListener {
    public final MapFragment fragment;

    public NmeaRecordingPauseListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        IOManager manager = fragment.app.ioManager;
        if (manager != null && manager.recorder.isRecording())
            manager.recorder.pause(!manager.recorder.isPaused());
    }
}
