/*
 * Keeps the screen on until the proximity sensor reports something close, then lets it turn off.
 * The constructor registers itself with the sensor service, and each reading updates the activity
 * window's keep-on flag. release must be called to unregister. Failures during setup or release
 * are printed and otherwise ignored.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

public class ProximityScreenLock implements SensorEventListener {

	private Activity activity;
	private SensorManager sensorManager;
	private Sensor proximitySensor;

	public ProximityScreenLock(Activity activity) {

		this.activity = activity;
		try {
			sensorManager = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			// If registration throws, the error is printed and the object stays without an active
			// listener.
			sensorManager.registerListener(this, proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void release() {

		try {
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing the fields means a later release call throws inside the try and is caught
		// there.
		sensorManager = null;
		proximitySensor = null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// A reading of exactly 0 counts as near, for example a hand over the sensor; any other
		// value counts as far.
		if (event.values[0] == 0) {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

}
