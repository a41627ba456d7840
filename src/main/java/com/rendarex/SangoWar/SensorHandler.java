package com.rendarex.SangoWar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Listener that turns accelerometer events into orientation angles and sends them to a handler.
 */
public class SensorHandler implements SensorEventListener {

	// ===========================================================
	// Constants
	// ===========================================================
	public final static int ORIENTATION_UNKNOWN = -1;
	// ===========================================================
	// Fields
	// ===========================================================
	private Handler rotateHandler;
	// ===========================================================
	// Constructors
	// ===========================================================
	public SensorHandler(Handler rotateHandler) {
		this.rotateHandler = rotateHandler;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onSensorChanged(SensorEvent event) {

		float[] values = event.values;
		float x = -values[0];
		float y = -values[1];
		float z = -values[2];
		float magnitude = x * x + y * y;
		int orientation = ORIENTATION_UNKNOWN;
		// Don't trust the angle if the magnitude is small compared to the z value
		if (magnitude * 4 >= z * z) {
			float o = (float) Math.atan2(-y, x) * 57.29578F;
			orientation = 90 - Math.round(o);
			// normalize to 0 - 359 range
			while (orientation >= 360) {
				orientation -= 360;
			}
			while (orientation < 0) {
				orientation += 360;
			}
		}
		if (rotateHandler != null) {
			rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
