/*
 * Stand-in for the analytics SDK's bridge to the engine: nothing is loaded or sent, it only logs.
 */
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
	private static final String TAG = "MobClickCppHelper";

	public static void loadLibrary() {
		Log.i(TAG, "loadLibrary");
	}

	public static void init(Context context) {
		Log.i(TAG, "init");
	}
}
