/*
 * Stand-in for the push service SDK's logger.
 */
package cn.jpush.android.util;

import android.util.Log;

public class z {
	public static void b() {
	}

	public static void c() {
	}

	public static void d() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
