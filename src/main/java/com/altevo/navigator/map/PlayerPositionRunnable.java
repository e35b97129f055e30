/*
 * Copies the NMEA player's position, node count and total time into the seek bar and the time
 * label. Does nothing once the fragment's view is gone or there is no IO manager.
 */
package com.altevo.navigator.map;

import com.altevo.navigator.gps.io.IOManager;
import com.altevo.navigator.gps.io.Player;

/**
 * The NMEA replay moved: the seek bar and the time follow it.
 */
class PlayerPositionRunnable implements Runnable {
    public final MapFragment fragment;

    public PlayerPositionRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        IOManager manager = fragment.app.ioManager;
        if (fragment.rootView == null || manager == null)
            return;
        Player player = manager.player;
        int position;
        int max;
        long seconds;
        // All three fields are read under the player's lock, so they form one snapshot.
        synchronized (player) {
            position = player.currentIndex;
            max = player.nodeCount;
            seconds = player.totalTime / 1000;
        }
        // Max is set first so setProgress is not clamped to an older, smaller max.
        fragment.nmeaSeek.setMax(max);
        fragment.nmeaSeek.setProgress(position);
        // Formats as h:mm:ss, for example 3725 s gives 1:02:05.
        fragment.nmeaTime.setText(String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }
}
