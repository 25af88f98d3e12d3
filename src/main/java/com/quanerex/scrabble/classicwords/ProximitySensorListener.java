package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

/**
 * Keeps the screen on unless something is near the proximity sensor.
 */
public class ProximitySensorListener implements SensorEventListener {

    // save to use sensor not to turn off screen when it's used to put the phone
    // close from user's ear
    private SensorManager _sensorManager = null;
    private Sensor _sensor = null;

	// Previous ActivityWithGameBoard that created this listener.
	private Activity _motherActivity;

	public ProximitySensorListener(Activity context) {
		_motherActivity = context;
        // Any failure is only printed, and the listener may be left unregistered.
        try {
            _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            _sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            _sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public  void dispose() {
        try {
            _sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The references are cleared, so dispose must not be followed by further use of the
        // sensor.
        _sensorManager = null;
        _sensor = null;
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }
	
	@Override
	public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance reading, and 0 means something is close to the sensor, such as
        // the user's ear. The keep-on flag is then dropped so the screen may turn off.
        if (event.values[0] == 0) {
            // turn off screen if it's not of by the proximity sensor
            _motherActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            _motherActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
	}

} // End of public class ProximitySensorListener implements SensorEventListener {
