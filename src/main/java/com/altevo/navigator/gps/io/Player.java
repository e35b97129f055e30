/*
 * Holds the shared state of file replay: the status, the worker thread, a one-slot pending command
 * and a listener list. The worker is controlled by storing a Cancel or Seek command, or the paused
 * flag, under the object's lock and then interrupting the thread. The status queries all read
 * status under that same lock. startReplay begins loading on a ReplayStartThread, and
 * setPlaybackState moves status to Playing or Stopped and notifies every listener.
 */
package com.altevo.navigator.gps.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.gps.GPS2;
import com.altevo.navigator_pro_truck.R;

import java.util.Vector;

/**
 * Replays a nmea or gpx file (simulating the GPS receiver).
 */
public class Player
{
	public enum Msg
	{
		None,
		Cancel, // cancel playback
		Seek	// seek to given position
	}

	public enum Status
	{
		Stopped,
		Starting,	// file is being loaded
		Playing		// file has been loaded and is being played
	}

    public interface PlayerListener
    {
        /**
         * Default bodies let a listener implement only the callbacks it needs.
         */
        default void onProgress(int pos, int tt, int S, int h, int m, int s,
                        int latD, int latM, int latS, int lonD, int lonM, int lonS) {}
        default void onStarted() {}
        default void onStopped(boolean success) {}
        // the map's seek panel: the position changed, the replay paused or resumed, it stopped
        default void onPlayerPositionChanged() {}
        default void onPlayerStateChanged(boolean resumed) {}
        default void onPlayerStopped() {}
    }

	public long startTime;
	public long totalTime;

    public Status status;

    public int currentIndex;

	public GPS2     gps;
	public String   fileName;
	public Thread   thread;
	public Msg    pendingMsg;
	/**
	 * Holds the position as an Integer for Seek and null for Cancel.
	 */
	public Object pendingArg;
    public Vector listeners = new Vector();
    /** The number of positions of the file being replayed. */
    public int nodeCount;
    /** The name of the recorded track shown on the map. */
    public String trackName;
    public boolean paused;

    public Player(GPS2 gps)
    {
        this.gps = gps;
        status = Status.Stopped;
    }

    /**
     * isPlaying, isRunning and isReplaying all return the same answer as isActive.
     */
    public synchronized boolean isPlaying()
    {
        return isActive();
    }

    public synchronized boolean isRunning()
    {
        return isActive();
    }

    public synchronized boolean isReplaying()
    {
        return isActive();
    }

    public void stop()
    {
        cancelReplay();
    }

    /** Pauses or resumes the replay; listeners hear onPlayerStateChanged(resumed). */
    public synchronized void setPaused(boolean pause)
    {
        paused = pause;
        // The interrupt wakes the replay thread so it can see the new flag. Listeners are told
        // resumed, the inverse of pause.
        if (thread != null)
            thread.interrupt();
        for (Object listener : listeners)
            ((PlayerListener) listener).onPlayerStateChanged(!pause);
    }


	public static PositionData[] getReplayPositions(Context context, String newFile, boolean all)
	{
        int type;

		// Extensions are matched case-sensitively here, and any other file gives null. The chosen
		// type code goes to loadPositions together with the replay color.
		if (newFile.endsWith(".gpx"))
            type = 4;
		else if (newFile.endsWith(".nmea"))
            type = 10;
		else
			return null;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// When the preference is unset, the color falls back to a default parsed from a resource
		// string.
		int color = prefs.getInt(context.getString(R.string.cfg_map_replay_color),
				Color.parseColor(context.getString(R.string.prefs_def_MAP_replay_color)));

		return RtgNav.getInstance().loadPositions(newFile, type, color, all);
	}

    public synchronized void setPendingCommand(Msg m, Integer arg)
    {
        pendingMsg = m;
        pendingArg = arg;
    }

    public synchronized boolean isActive()
    {
        return (status == Status.Playing || status == Status.Starting);
    }


    public synchronized void seek(int pos)
    {
        setPendingCommand(Msg.Seek, pos);
        if (thread != null)
            thread.interrupt();
    }


    public synchronized void setPlaybackState(boolean active, boolean visible) // play == true, stop == false
    {
        // Starting is never set here: active maps to Playing and inactive to Stopped.
        status = active ? Status.Playing : Status.Stopped;

        for (Object listener : listeners)
        {
            PlayerListener l = (PlayerListener) listener;

            if (active)
                l.onStarted();
            else
                l.onStopped(visible);
        }
    }


    public synchronized void cancelReplay()
    {
        // Without a thread nothing is sent, and clearing the field after the interrupt makes a
        // second call do nothing.
        if (thread != null)
        {
            setPendingCommand(Msg.Cancel, null);
            thread.interrupt();
            thread = null;
        }
    }

    public synchronized void startReplay(Context context, String newFile, Runnable afterStart)
    {
        // The loading thread is started here but is not stored in the thread field.
        new ReplayStartThread(this, context, newFile, afterStart).start();
    }
}
