/*
 * Keeps one receiver (instance, made by getInstance) that feeds fixes from the system GPS provider
 * to the routing engine and to the registered listeners. connect() asks for updates and satellite
 * status on the main looper and starts a check that repeats every SIGNAL_TIMEOUT, so
 * onLocationChanged, onGnssStatus and checkSignal all run on the main thread. They share
 * lastPosition, lastFixTime, hasFix, lowAccuracy and satellites. disconnect(true) stops all three
 * sources, and disconnect(false) starts them again. Listener lists are copied under their lock
 * before each callback round.
 */
package com.altevo.navigator.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.altevo.navigator.RtgNav;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The GPS receiver: takes fixes from LocationManager and hands them to its listeners, and to the
 * routing engine, as ints (coordinates in 1/3,600,000 degree, altitude and accuracy in metres,
 * speed in km/h, heading in degrees). Reports a lost signal and a low accuracy to the bad-signal
 * handler.
 */
public class GPS2 implements LocationListener
{
	/**
	 * Passed to badSignalHandler: LOW_ACCURACY from onLocationChanged, NO_SIGNAL from checkSignal.
	 */
	public enum BadGPSSignalReason
	{
		NO_SIGNAL,
		LOW_ACCURACY
	}

	public interface BadGPSSignalNotifyHandler
	{
		void onNotify(BadGPSSignalReason reason);
	}

	/**
	 * Receives the fixes. Each fix goes to every method; implement the ones needed.
	 * Position arguments: lat, lon, altitude, accuracy radius, heading, speed, satellites, then the
	 * UTC year, month (1-12), day, hour, minute and second, the fix flag and the accuracy.
	 */
	public interface GPSListener
	{
		default void onPositionUpdate(int lat, int lon, int alt, int radius, int dir, int speed, int satellites,
				int year, int month, int day, int hour, int minute, int second, boolean fix, float horizontalAccuracy)
		{
		}

		/**
		 * Gets the same arguments as onPositionUpdate, right after it, for each fix;
		 * onLocationChanged always passes fix = true.
		 */
		default void updateFix(int lat, int lon, int alt, int radius, int dir, int speed, int satellites,
				int year, int month, int day, int hour, int minute, int second, boolean fix, float horizontalAccuracy)
		{
		}

		/** Old form: UTC seconds, position and the navigation values (0 when not known). */
		default void onLocation(int utc, int latitude, int longitude, int altitude, int speed, int heading,
				int ety, int distToDest, int timeToDest, int secToTurn, int distToTurn, int actionInfo,
				boolean isSimulated, float headingAccuracy)
		{
		}

		/**
		 * Called by each signal check that reports NO_SIGNAL, after onGpsFixLost when a fix was
		 * held.
		 */
		default void onInvalidPosition()
		{
		}

		default void onGpsFixLost()
		{
		}

		default void onGpsFixGained()
		{
		}

		/**
		 * Only for the GPS provider; no onGpsFixLost comes with it.
		 */
		default void onGpsDisabled()
		{
		}

		default void onGpsStatusChanged(int gpsSignalLevel)
		{
		}

		default void refreshView()
		{
		}
	}

	/**
	 * onGnssStatusChanged and then updateGnssStatus receive each satellite status report.
	 */
	public interface GPSStatusListener
	{
		default void onGpsStatusChanged(GpsStatus status)
		{
		}

		default void onGnssStatusChanged(GnssStatus status)
		{
		}

		default void updateSatellites(GpsStatus status)
		{
		}

		default void updateGnssStatus(GnssStatus status)
		{
		}
	}

	/** A fix less accurate than this (metres) is reported as a low accuracy. */
	public static final float LOW_ACCURACY_LIMIT = 50.0f;
	/** Without a fix for this long (ms) the signal counts as lost. */
	public static final long SIGNAL_TIMEOUT = 30000L;

	/**
	 * Set once by getInstance and reused afterwards.
	 */
	public static GPS2 instance = null;

	public final Context context;
	public final LocationManager locationManager;
	/**
	 * When false, connect, onLocationChanged and checkSignal do nothing.
	 */
	public boolean enabled = true;
	public boolean connected = false;
	/**
	 * Set by disconnect(true); it blocks connect and drops incoming fixes until disconnect(false).
	 */
	public boolean disconnected = false;

	public final Object listenersLock = new Object();
	public final ArrayList<GPSListener> listeners = new ArrayList<>();
	public final Object statusListenersLock = new Object();
	public final ArrayList<GPSStatusListener> statusListeners = new ArrayList<>();

	public BadGPSSignalNotifyHandler badSignalHandler = null;
	public Location lastPosition = null;
	/**
	 * 0 until the first fix; checkSignal also sets it to the time of its report, so one lost
	 * signal is reported only once.
	 */
	public long lastFixTime = 0;
	public boolean hasFix = false;
	public boolean lowAccuracy = false;
	/**
	 * Satellites used in the last status report; used as the count when a fix's extras lack
	 * "satellites".
	 */
	public int satellites = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback()
	{
		@Override
		public void onSatelliteStatusChanged(GnssStatus status)
		{
			onGnssStatus(status);
		}
	};
	private final Runnable signalCheck = new Runnable()
	{
		@Override
		public void run()
		{
			checkSignal();
		}
	};

	public GPS2(Context context)
	{
		// Keeps the application context when there is one, so the singleton holds no activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized GPS2 getInstance(Context context)
	{
		if (instance == null)
			instance = new GPS2(context);
		// Runs on every call, so a location permission granted after the first call still starts
		// the updates.
		instance.connect();
		return instance;
	}

	/** Starts the location updates once the location permission is granted. */
	public final synchronized void connect()
	{
		// Already running, stopped on purpose, turned off or no location service: nothing to
		// start.
		if (connected || disconnected || !enabled || locationManager == null)
			return;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return;
		try
		{
			// One update per second at most, with no minimum distance.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0f, this, Looper.getMainLooper());
			locationManager.registerGnssStatusCallback(gnssCallback, handler);
			connected = true;
			// First signal check one timeout after starting; checkSignal schedules the ones after
			// it.
			handler.postDelayed(signalCheck, SIGNAL_TIMEOUT);
		}
		catch (SecurityException | IllegalArgumentException e)
		{
			// Left unconnected, so a later connect() tries again.
			connected = false;
		}
	}

	/** Stops (true) or restarts (false) the receiver, e.g. while a recorded track is replayed. */
	public final synchronized void disconnect(boolean stop)
	{
		disconnected = stop;
		if (stop)
		{
			if (connected && locationManager != null)
			{
				locationManager.removeUpdates(this);
				locationManager.unregisterGnssStatusCallback(gnssCallback);
			}
			// Ends the repeating signal check; connect() starts it again.
			handler.removeCallbacks(signalCheck);
			connected = false;
		}
		else
			connect();
	}

	public final void setBadSignalHandler(BadGPSSignalNotifyHandler handler)
	{
		badSignalHandler = handler;
	}

	public final void addListener(GPSListener listener)
	{
		synchronized (listenersLock)
		{
			// A listener added twice still gets each callback once.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public final void removeListener(GPSListener listener)
	{
		synchronized (listenersLock)
		{
			listeners.remove(listener);
		}
	}

	public final void removeStatusListener(GPSStatusListener listener)
	{
		synchronized (statusListenersLock)
		{
			statusListeners.remove(listener);
		}
	}

	/** The last fix of this run, or null before the first one. */
	public final Location getLastPosition()
	{
		return lastPosition;
	}

	/** The last fix, else the last location the system knows, else null. */
	public final Location getLastLocation()
	{
		if (lastPosition != null)
			return lastPosition;
		if (locationManager == null)
			return null;
		try
		{
			Location best = null;
			// Takes the newest location by fix time among the enabled providers.
			for (String provider : locationManager.getProviders(true))
			{
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
			return best;
		}
		catch (SecurityException e)
		{
			return null;
		}
	}

	public final Location getLocation()
	{
		return getLastLocation();
	}

	public final Location location()
	{
		return getLastLocation();
	}

	// ---------- LocationListener ----------------------------------------------------------------

	@Override
	public void onLocationChanged(Location location)
	{
		if (!enabled || disconnected || location == null)
			return;
		lastPosition = new Location(location);
		lastFixTime = System.currentTimeMillis();
		// onGpsFixGained fires only on the first fix after none or after a loss.
		if (!hasFix)
		{
			hasFix = true;
			for (GPSListener l : copyListeners())
				l.onGpsFixGained();
		}

		// Degrees times 3,600,000, e.g. 48.5° gives 174,600,000; 180° gives 648,000,000, which
		// still fits in an int.
		int lat = (int) Math.round(location.getLatitude() * 3600000.0);
		int lon = (int) Math.round(location.getLongitude() * 3600000.0);
		int alt = (int) Math.round(location.getAltitude());
		// Rounded up, so an accuracy of 4.2 m is reported as 5 m.
		int radius = (int) Math.ceil(location.getAccuracy());
		int dir = Math.round(location.getBearing());
		// m/s to km/h: 10 m/s gives 36.
		int speed = (int) Math.round(location.getSpeed() * 3.6);
		int sats = location.getExtras() != null ? location.getExtras().getInt("satellites", satellites) : satellites;
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// A fix without a time is stamped with the time it was received.
		utc.setTimeInMillis(location.getTime() != 0 ? location.getTime() : lastFixTime);
		int year = utc.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added to get 1-12.
		int month = utc.get(Calendar.MONTH) + 1;
		int day = utc.get(Calendar.DAY_OF_MONTH);
		int hour = utc.get(Calendar.HOUR_OF_DAY);
		int minute = utc.get(Calendar.MINUTE);
		int second = utc.get(Calendar.SECOND);
		float accuracy = location.getAccuracy();

		// Reported only on the change: fixes of 60 m, 60 m, 20 m, 60 m give two LOW_ACCURACY
		// reports; a fix without an accuracy also clears the state.
		if (location.hasAccuracy() && accuracy > LOW_ACCURACY_LIMIT)
		{
			if (!lowAccuracy)
			{
				lowAccuracy = true;
				notifyBadSignal(BadGPSSignalReason.LOW_ACCURACY);
			}
		}
		else
			lowAccuracy = false;

		if (RtgNav.instance != null)
			RtgNav.getInstance().updateGps(0, dir, 0, lon, lat, speed, 0, alt, radius,
					location.hasVerticalAccuracy() ? (int) location.getVerticalAccuracyMeters() : 0,
					location.hasSpeedAccuracy() ? (int) (location.getSpeedAccuracyMetersPerSecond() * 3.6) : 0,
					location.hasBearingAccuracy() ? (int) location.getBearingAccuracyDegrees() : 0, false, 0.0f);

		// Iterates a copy, so a listener may add or remove listeners from inside its callback.
		for (GPSListener l : copyListeners())
		{
			l.onPositionUpdate(lat, lon, alt, radius, dir, speed, sats, year, month, day, hour, minute, second, true, accuracy);
			l.updateFix(lat, lon, alt, radius, dir, speed, sats, year, month, day, hour, minute, second, true, accuracy);
			// Seconds since 1970 in UTC; the navigation values are 0 here.
			l.onLocation((int) (utc.getTimeInMillis() / 1000L), lat, lon, alt, speed, dir, 0, 0, 0, 0, 0, 0, false,
					location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : 0.0f);
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		if (!LocationManager.GPS_PROVIDER.equals(provider))
			return;
		// The next fix counts as regained and calls onGpsFixGained again.
		hasFix = false;
		for (GPSListener l : copyListeners())
			l.onGpsDisabled();
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	private void onGnssStatus(GnssStatus status)
	{
		int used = 0;
		for (int i = 0; i < status.getSatelliteCount(); i++)
			if (status.usedInFix(i))
				used++;
		satellites = used;
		ArrayList<GPSStatusListener> copy;
		synchronized (statusListenersLock)
		{
			copy = new ArrayList<>(statusListeners);
		}
		for (GPSStatusListener l : copy)
		{
			l.onGnssStatusChanged(status);
			l.updateGnssStatus(status);
		}
	}

	/** Reports a lost signal when no fix came within the timeout. */
	private void checkSignal()
	{
		if (!enabled || disconnected)
			return;
		long now = System.currentTimeMillis();
		// With a fix, 30 s without a new one reports NO_SIGNAL once and clears hasFix; with no fix
		// ever (lastFixTime 0), the first check reports once and then sets lastFixTime, so the
		// condition stays false until a new fix comes and is lost.
		if (now - lastFixTime >= SIGNAL_TIMEOUT && (hasFix || lastFixTime == 0))
		{
			boolean lost = hasFix;
			hasFix = false;
			notifyBadSignal(BadGPSSignalReason.NO_SIGNAL);
			for (GPSListener l : copyListeners())
			{
				if (lost)
					l.onGpsFixLost();
				l.onInvalidPosition();
			}
			lastFixTime = now;
		}
		// Not reached when disabled or stopped, which ends the repeating check.
		handler.postDelayed(signalCheck, SIGNAL_TIMEOUT);
	}

	private void notifyBadSignal(BadGPSSignalReason reason)
	{
		BadGPSSignalNotifyHandler h = badSignalHandler;
		if (h != null)
			h.onNotify(reason);
	}

	private ArrayList<GPSListener> copyListeners()
	{
		synchronized (listenersLock)
		{
			return new ArrayList<>(listeners);
		}
	}
}
