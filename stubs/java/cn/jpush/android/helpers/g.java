/*
 * Stand-in for the push service SDK: reports what happened to a message (here it logs it).
 */
package cn.jpush.android.helpers;

import android.content.Context;
import android.util.Log;

public class g {
	public static void a(String messageId, int code, Context context) {
		Log.i("JPush", "report " + messageId + " " + code);
	}
}
