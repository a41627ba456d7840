/*
 * Sets the wrapped activity's orientation from messages with what 888, whose arg1 is an angle in
 * degrees.
 */
package com.rendarex.SangoWar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

/**
 * Handler that receives orientation angles and switches the activity between landscape orientations.
 */
public class OrientationHandler extends Handler {
	private Activity activity;

	public OrientationHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 888:

			int orientation = msg.arg1;

			// Bounds are strict. For example, 100 gives reverse landscape and 250 gives landscape,
			// while 135 to 225, exactly 135 or 225, and -1 leave the request unchanged.
			if (orientation > 70 && orientation < 135) {
				this.activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

			} else if (orientation > 135 && orientation < 225) {
			} else if (orientation > 225 && orientation < 290) {
				this.activity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		}

		super.handleMessage(msg);
	}
}
