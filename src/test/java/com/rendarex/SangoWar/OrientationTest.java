/*
 * Feeds accelerometer readings to the game host and checks the orientation it requests. A strong
 * sideways tilt to either side picks landscape or reverse landscape. A reading with gravity all on
 * z leaves the last choice as it was. Destroying the activity must unregister every sensor
 * listener.
 */
package com.rendarex.SangoWar;

import static com.rendarex.TestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.rendarex.update.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

	@Test
	public void tiltedLandscapeSwitchesAndFlatKeepsTheOrientation() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before startGame, so the accelerometer is there when the host looks it up and
		// registers its listener.
		shadowOf(sm).addSensor(accelerometer);
		ActivityController<GameActivity> controller = startGame();
		GameActivity game = controller.get();

		// Gravity split between x 7.5 and z 6.3, near 9.8 in all, means the device is held tilted
		// sideways; the sign of x picks which landscape.
		tilt(sm, accelerometer, 7.5f, 0f, 6.3f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		tilt(sm, accelerometer, -7.5f, 0f, 6.3f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, game.getRequestedOrientation());
		// With all of gravity on z the device lies flat, so the earlier reverse landscape must
		// stay.
		tilt(sm, accelerometer, 0f, 0f, 9.8f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, game.getRequestedOrientation());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	private static void tilt(SensorManager sm, Sensor sensor, float x, float y, float z) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).setTimestamp(1).build());
		// Idles the main looper so whatever the listener posted there has run before the next
		// assert.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
