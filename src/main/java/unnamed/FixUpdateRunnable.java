package unnamed;

import android.location.Location;

import com.altevo.navigator.gps.GPSActivity;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Puts a GPS fix into the GPS status screen (on the UI thread) and refreshes it. Coordinates in
 * 1/3,600,000 of a degree, speed km/h, heading degrees, altitude and accuracy radius metres, UTC
 * time with a 1-based month.
 */
public final class FixUpdateRunnable implements Runnable {
	public final GPSActivity activity;
	public final int longitude;
	public final int latitude;
	public final int satellites;
	public final int heading;
	public final int speed;
	public final int altitude;
	public final int radius;
	public final int year;
	public final int month;
	public final int day;
	public final int hour;
	public final int minute;
	public final int second;

	public FixUpdateRunnable(GPSActivity activity, int longitude, int latitude, int satellites, int heading, int speed,
							 int altitude, int radius, int year, int month, int day, int hour, int minute, int second) {
		this.activity = activity;
		this.longitude = longitude;
		this.latitude = latitude;
		this.satellites = satellites;
		this.heading = heading;
		this.speed = speed;
		this.altitude = altitude;
		this.radius = radius;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	@Override
	public void run() {
		if (activity.gpsinfo == null)
			return;
		Location location = new Location("gps");
		location.setLatitude(latitude / 3600000.0);
		location.setLongitude(longitude / 3600000.0);
		location.setAltitude(altitude);
		location.setBearing(heading);
		location.setSpeed(speed / 3.6f);
		location.setAccuracy(radius);
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		time.clear();
		time.set(year, month - 1, day, hour, minute, second);
		location.setTime(time.getTimeInMillis());
		activity.gpsinfo.location = location;
		activity.refreshView();
	}
}
