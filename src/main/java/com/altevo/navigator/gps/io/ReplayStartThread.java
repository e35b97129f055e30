package com.altevo.navigator.gps.io;

import android.content.Context;

/**
 * Starts a replay off the caller's thread: any running replay is cancelled, the GPS receiver is
 * disconnected and the replay thread (ReplayThread) is started; then afterStart runs.
 */
class ReplayStartThread extends Thread
{
    public final Player player;
    public final Context context;
    public final String fileName;
    public final Runnable afterStart;

    public ReplayStartThread(Player player, Context context, String fileName, Runnable afterStart)
    {
        super("Player loader");
        this.player = player;
        this.context = context;
        this.fileName = fileName;
        this.afterStart = afterStart;
    }

    @Override
    public void run()
    {
        Player player = this.player;
        synchronized (player)
        {
            player.cancelReplay();
            if (player.gps != null)
                player.gps.disconnect(true);
            player.fileName = fileName;
            player.status = Player.Status.Starting;
            player.thread = new ReplayThread(player, context, fileName);
            player.thread.start();
        }
        if (afterStart != null)
            afterStart.run();
    }
}
