package com.altevo.navigator.navigation;

import android.app.Activity;

import com.altevo.navigator.RtgNav;
import com.altevo.navigator.engine.EngineRouting;
import com.altevo.navigator.map.Map;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simulation of a drive along the route: a timer moves the position along it at the vehicle's
 * speed (one second of driving each interval, so interval 250 runs four times as fast) and feeds
 * the navigation with it.
 */
public class SimulateRoute
{
	/** Told about the simulation. */
	public interface SimulationListener
	{
		default void onSimulationStarted() {}
		default void onSimulationProgress() {}
		default void onSimulationStopped() {}
	}

	public static SimulateRoute instance = null;

	public static synchronized SimulateRoute getInstance()
	{
		if (instance == null)
			instance = new SimulateRoute();
		return instance;
	}

	/** Milliseconds between two simulation steps; each step drives one second. */
	public volatile int interval = 1000;
	public final Object listenersLock = new Object();
	public final List<SimulationListener> listeners = new ArrayList<>();

	public Timer timer = null;
	public volatile boolean running = false;
	/** Metres driven along the route. */
	public int driven = 0;
	public long lastStep = 0;

	public final boolean isRunning()
	{
		return running;
	}

	/** Whether a route is simulated (running, or about to run). */
	public final boolean isActive()
	{
		return running || timer != null;
	}

	/** Starts the simulation on the route (computing it when there is none). */
	public final synchronized void start()
	{
		if (running)
			return;
		RtgNav nav = RtgNav.getInstance();
		if (NavigationStatus.isNavigating(false))
			nav.stopNavigation();
		nav.startNavigation(NavigationStatus.Status.Source.ENone, 0, true, false);
		if (nav.route == null)
			return;
		driven = 0;
		running = true;
		for (SimulationListener l : listeners())
			l.onSimulationStarted();
		lastStep = System.currentTimeMillis();
		timer = new Timer("MF SimulateRoute", true);
		scheduleNext();
	}

	public final synchronized void scheduleNext()
	{
		if (!running || timer == null)
			return;
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				step();
			}
		}, Math.max(10, interval));
	}

	/** One step: one second of driving at the route's speed. */
	public final void step()
	{
		RtgNav nav = RtgNav.getInstance();
		EngineRouting.Route r = nav.route;
		if (!running)
			return;
		if (r == null || !NavigationStatus.isNavigating(false))
		{
			stop(null);
			return;
		}
		int metresPerSecond = Math.max(1, (int) Math.round(r.speedKmh / 3.6));
		driven = Math.min(r.length, Math.max(driven, nav.travelled) + metresPerSecond);
		int[] p = r.positionAt(driven);
		nav.posLat = p[0];
		nav.posLon = p[1];
		nav.posAngle = p[2];
		nav.posSpeed = r.speedKmh;
		nav.hasPosition = true;
		nav.posTime = System.currentTimeMillis();
		for (RtgNav.GPSUpdateListener l : nav.gpsListeners)
		{
			l.onNewGPSPosition(p[1], p[0], nav.posTime);
			l.onGPSUpdate(p[1], p[0], nav.posTime);
		}
		nav.advance(driven, p[0], p[1]);
		Map.getInstance().followPosition(p[0], p[1], p[2]);
		for (SimulationListener l : listeners())
			l.onSimulationProgress();
		if (!NavigationStatus.isNavigating(false))
			stop(null);
		else
			scheduleNext();
	}

	public final List<SimulationListener> listeners()
	{
		synchronized (listenersLock)
		{
			return new ArrayList<>(listeners);
		}
	}

	/** Stops the simulation and the navigation it drove. */
	public final void stop(Activity activity)
	{
		synchronized (this)
		{
			if (timer != null)
				timer.cancel();
			timer = null;
			if (!running)
				return;
			running = false;
		}
		if (NavigationStatus.isNavigating(false))
			RtgNav.getInstance().stopNavigation();
		for (SimulationListener l : listeners())
			l.onSimulationStopped();
	}
}
