package com.altevo.navigator.gps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.altevo.navigator.map.CompassIndicator;

/**
 * The compass: the azimuth from the rotation-vector sensor, or from the accelerometer and the
 * magnetometer where there is none. The owner registers it with the sensors it found
 * (first/second/thirdSensor are the accelerometer, magnetometer and rotation sensor).
 */
public class Compass implements SensorEventListener
{
	public interface CompassListener
	{
		void onCompassChanged(int value, int accuracy, long time);
	}

	/** Whether the compass sensor turns the map (preference cfg_map_compass_sensor). */
	public static boolean enabled = false;
	/** Azimuth in degrees, 0 = north, clockwise. */
	public static float azimuth = 0.0f;
	/** The sensor accuracy, SensorManager.SENSOR_STATUS_*; -1 before the first reading. */
	public static int accuracy = -1;
	public static CompassIndicator indicator = null;

	private static final float[] gravity = new float[3];
	private static final float[] geomagnetic = new float[3];
	private static final float[] rotationVector = new float[5];
	private static boolean hasGravity = false;
	private static boolean hasGeomagnetic = false;
	private static boolean hasRotation = false;
	private static int magneticAccuracy = -1;

	public final SensorManager sensorManager;
	public final Sensor accelerometer;
	public final Sensor magnetometer;
	public final Sensor rotationSensor;
	public final Sensor firstSensor;
	public final Sensor secondSensor;
	public final Sensor thirdSensor;

	public Compass(Context context)
	{
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
		magnetometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) : null;
		rotationSensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
		firstSensor = accelerometer;
		secondSensor = magnetometer;
		thirdSensor = rotationSensor;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		synchronized (Compass.class)
		{
			switch (event.sensor.getType())
			{
				case Sensor.TYPE_ACCELEROMETER:
					System.arraycopy(event.values, 0, gravity, 0, 3);
					hasGravity = true;
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					System.arraycopy(event.values, 0, geomagnetic, 0, 3);
					hasGeomagnetic = true;
					magneticAccuracy = event.accuracy;
					break;
				case Sensor.TYPE_ROTATION_VECTOR:
					System.arraycopy(event.values, 0, rotationVector, 0, Math.min(event.values.length, rotationVector.length));
					hasRotation = true;
					break;
				default:
					return;
			}
		}
		update();
		CompassIndicator ind = indicator;
		if (ind != null)
			ind.onCompassChanged(Math.round(azimuth), getAccuracy(), event.timestamp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int newAccuracy)
	{
		synchronized (Compass.class)
		{
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD || sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
				magneticAccuracy = newAccuracy;
		}
	}

	/** Computes the azimuth from the latest sensor values. */
	public static synchronized void update()
	{
		float[] r = new float[9];
		boolean ok;
		if (hasRotation)
		{
			SensorManager.getRotationMatrixFromVector(r, rotationVector);
			ok = true;
		}
		else
			ok = hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(r, null, gravity, geomagnetic);
		accuracy = magneticAccuracy;
		if (!ok)
			return;
		float[] orientation = new float[3];
		SensorManager.getOrientation(r, orientation);
		azimuth = (float) ((Math.toDegrees(orientation[0]) + 360.0) % 360.0);
	}

	/** The sensor accuracy: 0 unreliable, 1 low, 2 medium, 3 high, -1 unknown. */
	public static synchronized int getAccuracy()
	{
		return accuracy;
	}

	/** The calibration level shown on the calibration screen: the accuracy, at least 0. */
	public static int getCalibrationLevel()
	{
		return Math.max(0, getAccuracy());
	}
}
