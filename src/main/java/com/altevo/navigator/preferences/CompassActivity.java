/*
 * Runs the compass calibration screen, which shows a looping frame animation, a progress bar and a
 * status label. onResume registers Compass as the listener for each of its non-null sensors,
 * acquires a screen-dim wake lock, sets running and starts a background thread. That thread posts
 * a CalibrationStatusRunnable to the UI thread every 100 ms until onPause clears running. onPause
 * also unregisters the sensors and releases the lock. onCreate builds compass and the views that
 * onResume and the posted runnables rely on.
 */
package com.altevo.navigator.preferences;

import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.altevo.navigator.MpfcActivity;
import com.altevo.navigator.gps.Compass;
import com.altevo.navigator_pro_truck.R;

public class CompassActivity extends MpfcActivity implements Runnable {
	/**
	 * Created in onCreate. Its sensorManager and three sensor fields drive registration in
	 * onResume and unregistration in onPause.
	 */
	public Compass 		compass					= null;
	public ImageView 	calibrationAnimView		= null;
	/**
	 * Set true in onResume and false in onPause. The polling thread exits at its next check after
	 * the flag clears, so one more update may still be posted.
	 */
	public boolean 		running					= false;
	/**
	 * Updated by CalibrationStatusRunnable on the UI thread.
	 */
	public ProgressBar 	calibrationProgress		= null;
	public TextView 	calibrationText			= null;
	/**
	 * A new lock is created and acquired in each onResume and released in onPause. The screen
	 * therefore stays on, possibly dimmed, only while the activity is resumed.
	 */
	public PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that inflated views
		// use it.
		this.setTheme(getThemeStyle(this));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_compass);

		compass = new Compass(this);
		calibrationAnimView = findViewById(R.id.compassCalibrationAnim);
		calibrationProgress = findViewById(R.id.compassCalibrationStatus);
		calibrationText = findViewById(R.id.compassCalibrationText);

		// The frames are a 1000 ms hold on frame 0000 followed by nine 200 ms frames, repeated
		// three times over the ranges 0006–0054, 0066–0114 and 0126–0174. One cycle lasts 3 ×
		// (1000 + 9 × 200) = 8400 ms.
		AnimationDrawable frameAnimation = new AnimationDrawable();

		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0000), 1000);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0006), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0012), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0018), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0024), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0030), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0036), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0042), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0048), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0054), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0000), 1000);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0066), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0072), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0078), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0084), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0090), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0096), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0102), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0108), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0114), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0000), 1000);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0126), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0132), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0138), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0144), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0150), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0156), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0162), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0168), 200);
		frameAnimation.addFrame(getResources().getDrawable(R.drawable.compass_calibration_anim_0174), 200);

		// Installed as the view background, and setOneShot(false) makes it loop until the view
		// goes away.
		calibrationAnimView.setBackgroundDrawable(frameAnimation);
		frameAnimation.setOneShot(false);
		frameAnimation.start();


		// Without the compass sensor feature the screen still opens, and the dialog only informs
		// the user. NoCompassOkListener handles its OK button.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.compass_not_detected));
			builder.setCancelable(true);
			builder.setPositiveButton(android.R.string.ok, new NoCompassOkListener(this));
			builder.create().show();

		}

		applyToolbarLayout(findViewById(R.id.toolbar), findViewById(R.id.container), false, null, getResources());
	}

	@Override
	public void onPause() {
		// Unregisters each sensor to match the registrations in onResume. Null sensors were never
		// registered.
		SensorManager sensorManager = compass.sensorManager;
		if (compass.firstSensor != null)
			sensorManager.unregisterListener(compass, compass.firstSensor);
		if (compass.secondSensor != null)
			sensorManager.unregisterListener(compass, compass.secondSensor);
		if (compass.thirdSensor != null)
			sensorManager.unregisterListener(compass, compass.thirdSensor);
		// The polling thread stops at its next loop check.
		running = false;

		// The lock acquired in onResume must still be held here, because releasing an unheld lock
		// throws.
		wakeLock.release();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		SensorManager sensorManager = compass.sensorManager;
		if (compass.firstSensor != null)
			sensorManager.registerListener(compass, compass.firstSensor, SensorManager.SENSOR_DELAY_UI);
		if (compass.secondSensor != null)
			sensorManager.registerListener(compass, compass.secondSensor, SensorManager.SENSOR_DELAY_UI);
		if (compass.thirdSensor != null)
			sensorManager.registerListener(compass, compass.thirdSensor, SensorManager.SENSOR_DELAY_UI);

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// The tag names this lock in system power diagnostics.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Navigator:COMPASS_CALIBRATION");
		wakeLock.acquire();
		// Set before the thread starts so that its first loop check sees true.
		running = true;

		(new Thread(this, "MF CompassActivity::onCreate")).start();
	}

	@Override
	public void run() {
		// Each pass posts a new CalibrationStatusRunnable, and the sleep caps this at about ten
		// per second. An interrupt only cuts one sleep short, and the loop still runs until
		// running is false.
		while(running) {
			runOnUiThread(new CalibrationStatusRunnable(this));

	        /* limit 10 timer invocations per second */
            try { Thread.sleep(100); } catch (InterruptedException e) {}
		}
	}
}
