package com.altevo.navigator.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Animations of the map view (moving, zooming and turning it over duration ms) and the blink
 * clock of blinking map items (every 500 ms while there are listeners).
 */
public class Animator
{
	public interface AnimatorListener
	{
		default void onAnimationStarted() {}
		default void onAnimationFinished() {}
		default void onBlinkToggle(boolean on) {}
	}

	public static final int FRAME = 40;
	public static final int BLINK = 500;

	public static Animator instance = null;

	public static synchronized Animator getInstance()
	{
		if (instance == null)
			instance = new Animator();
		return instance;
	}

	/** Length of an animation in ms. */
	public int duration = 500;
	public final Object lock = new Object();
	public final List<AnimatorListener> listeners = new ArrayList<>();

	public Timer timer = null;
	public boolean blinkOn = false;
	public long lastBlink = 0;
	/** The animation running: from and to {lat, lon, zoom, azimuth}, and when it began. */
	public int[] from = null, to = null;
	public long started = 0;

	public final void addListener(AnimatorListener l)
	{
		synchronized (lock)
		{
			if (l != null && !listeners.contains(l))
				listeners.add(l);
		}
		ensureTimer();
	}

	public final List<AnimatorListener> listeners()
	{
		synchronized (lock)
		{
			return new ArrayList<>(listeners);
		}
	}

	public final synchronized void ensureTimer()
	{
		if (timer != null)
			return;
		timer = new Timer("MF Animator", true);
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				tick();
			}
		}, FRAME, FRAME);
	}

	/** Moves the view to the centre, zoom (metres, 0 keeps it) and azimuth over the duration. */
	public final void animateTo(int lat, int lon, int zoom, int azimuth)
	{
		Map map = Map.getInstance();
		int[] start = {MapViewCache.lat, MapViewCache.lon, MapViewCache.zoom, map.azimuth};
		int[] end = {lat, lon, zoom > 0 ? zoom : MapViewCache.zoom, azimuth};
		boolean fire;
		synchronized (this)
		{
			fire = to == null;
			from = start;
			to = end;
			started = System.currentTimeMillis();
		}
		if (duration <= 0)
		{
			finish();
			return;
		}
		if (fire)
			for (AnimatorListener l : listeners())
				l.onAnimationStarted();
		ensureTimer();
	}

	public final void tick()
	{
		int[] f, t;
		long s;
		synchronized (this)
		{
			f = from;
			t = to;
			s = started;
		}
		long now = System.currentTimeMillis();
		if (t != null)
		{
			double k = Math.min(1.0, (now - s) / (double) Math.max(1, duration));
			if (k >= 1.0)
				finish();
			else
			{
				int dAz = ((t[3] - f[3]) % 360 + 540) % 360 - 180;
				Map map = Map.getInstance();
				map.azimuth = ((f[3] + (int) Math.round(dAz * k)) % 360 + 360) % 360;
				// zoom changes evenly on a log scale
				int zoom = (int) Math.round(Math.exp(Math.log(f[2]) + (Math.log(t[2]) - Math.log(f[2])) * k));
				map.centerOn(f[0] + (int) Math.round((t[0] - f[0]) * k), f[1] + (int) Math.round((t[1] - f[1]) * k), zoom);
			}
		}
		if (now - lastBlink >= BLINK)
		{
			lastBlink = now;
			blinkOn = !blinkOn;
			for (AnimatorListener l : listeners())
				l.onBlinkToggle(blinkOn);
		}
	}

	public final void finish()
	{
		int[] t;
		synchronized (this)
		{
			t = to;
			to = null;
			from = null;
		}
		if (t == null)
			return;
		Map map = Map.getInstance();
		map.azimuth = ((t[3] % 360) + 360) % 360;
		map.centerOn(t[0], t[1], t[2]);
		for (AnimatorListener l : listeners())
			l.onAnimationFinished();
	}

	/** Drops the animation running, leaving the view where it is now. */
	public final synchronized void cancel()
	{
		to = null;
		from = null;
	}

	/** Ends the animation where it is going and stops the clock. */
	public final void stop()
	{
		finish();
		synchronized (this)
		{
			if (timer != null)
				timer.cancel();
			timer = null;
		}
	}
}
