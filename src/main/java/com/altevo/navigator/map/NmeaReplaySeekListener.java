package com.altevo.navigator.map;

import android.widget.SeekBar;

import com.altevo.navigator.gps.io.IOManager;

/**
 * Seeks the NMEA replay to the position chosen on the seek bar.
 */
class NmeaReplaySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MapFragment fragment;

    public NmeaReplaySeekListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's moves seek; the player itself moves the bar while playing.
        IOManager manager = fragment.app.ioManager;
        if (fromUser && manager != null && manager.player.isPlaying())
            manager.player.seek(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
