/*
 * Runs one replay on its own thread and shares Player's fields with other threads through the
 * player's monitor. player.thread marks the current replay: a thread that finds itself replaced
 * leaves without touching state. The loop takes and clears the pending message, handles Cancel,
 * Seek and pause, reports one position to every listener and sleeps for the recorded gap. finish
 * clears the thread, updates the playback state, reconnects the receiver and reports the stop.
 */
package com.altevo.navigator.gps.io;

import android.content.Context;
import android.location.Location;

/**
 * The replay thread: loads the positions of the file, then hands them to the listeners one by one
 * (onProgress) with the time gaps the file records (at most 5 s each). A pending Seek jumps to
 * another position and a pending Cancel ends the replay; both interrupt the wait.
 */
class ReplayThread extends Thread
{
    /**
     * The cap keeps a long break in the recording from stalling the replay.
     */
    public static final long MAX_GAP_MS = 5000;

    public final Player player;
    public final Context context;
    public final String path;

    public ReplayThread(Player player, Context context, String path)
    {
        super("Player");
        this.player = player;
        this.context = context;
        this.path = path;
    }

    @Override
    public void run()
    {
        Player player = this.player;
        PositionData[] positions = null;
        try
        {
            // Any exception while loading is treated like an empty file.
            positions = Player.getReplayPositions(context, path, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (positions == null || positions.length == 0)
        {
            // Nothing to play: the replay ends without counting as reaching the end of the file.
            finish(false);
            return;
        }

        synchronized (player)
        {
            // cancelled while loading
            if (player.thread != this)
                return;
            player.fileName = path;
            player.nodeCount = positions.length;
            player.currentIndex = 0;
            player.startTime = System.currentTimeMillis();
            // Span of the recording in ms, from the first fix to the last.
            player.totalTime = positions[positions.length - 1].time.getTimeInMillis() - positions[0].time.getTimeInMillis();
            player.paused = false;
        }
        player.setPlaybackState(true, true);

        boolean endOfFile = false;
        int i = 0;
        while (true)
        {
            Player.Msg msg;
            Object arg;
            boolean paused;
            synchronized (player)
            {
                // The message is read and cleared in one locked step, so each Seek or Cancel is
                // handled exactly once.
                msg = player.pendingMsg;
                arg = player.pendingArg;
                player.pendingMsg = Player.Msg.None;
                player.pendingArg = null;
                paused = player.paused;
            }
            if (msg == Player.Msg.Cancel)
                break;
            if (msg == Player.Msg.Seek && arg instanceof Integer)
                i = Math.max(0, Math.min(positions.length - 1, (Integer) arg));
            // i passes the end only after the last position was reported and its wait is over.
            if (i >= positions.length)
            {
                endOfFile = true;
                break;
            }
            if (paused)
            {
                // Paused, the loop polls every 200 ms, so Seek and Cancel are still taken while
                // paused.
                pause(200);
                continue;
            }

            PositionData p = positions[i];
            int distance = 0;
            if (i > 0)
            {
                float[] d = new float[1];
                PositionData q = positions[i - 1];
                // Positions are turned back into degrees by dividing by 3,600,000; the distance
                // from the previous fix is rounded to whole metres and is 0 for the first one.
                Location.distanceBetween(q.latitude / 3600000.0, q.longitude / 3600000.0, p.latitude / 3600000.0, p.longitude / 3600000.0, d);
                distance = Math.round(d[0]);
            }
            synchronized (player)
            {
                player.currentIndex = i;
            }
            int seconds = (int) (p.time.getTimeInMillis() / 1000);
            // speed: knots to km/h
            int speed = Math.round(p.speed * 1.852f);
            for (Object l : player.listeners.toArray())
            {
                Player.PlayerListener listener = (Player.PlayerListener) l;
                // Speed reaches listeners in km/h, e.g. 10 knots gives 18.52, rounded to 19;
                // course and altitude are rounded too.
                listener.onProgress(seconds, distance, Math.round(p.course), p.longitude, p.latitude, speed, i,
                        Math.round(p.altitude), 0, 0, 0, 0);
                listener.onPlayerPositionChanged();
            }

            // The wait is the recorded gap to the next fix: 3 s apart gives 3000 ms, 60 s gives
            // 5000, and a backwards time gives 0. After the last fix it is 1000 ms.
            long gap = 1000;
            if (i + 1 < positions.length)
                gap = positions[i + 1].time.getTimeInMillis() - p.time.getTimeInMillis();
            gap = Math.max(0, Math.min(MAX_GAP_MS, gap));
            i++;
            pause(gap);
        }
        finish(endOfFile);
    }

    /** Waits; an interrupt (seek, cancel, pause) ends the wait early. */
    private static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException ignored)
        {
        }
    }

    private void finish(boolean endOfFile)
    {
        Player player = this.player;
        synchronized (player)
        {
            // a newer replay has taken over
            if (player.thread != this && player.thread != null)
                return;
            player.thread = null;
        }
        // endOfFile is true only when the replay ran to the end, false after Cancel or a failed
        // load.
        player.setPlaybackState(false, endOfFile);
        // the receiver, disconnected for the replay, runs again
        if (player.gps != null)
            player.gps.disconnect(false);
        for (Object l : player.listeners.toArray())
        {
            ((Player.PlayerListener) l).onPlayerStopped();
            // the map's replay panel follows the stop
            ((Player.PlayerListener) l).onPlayerStateChanged(false);
        }
    }
}
