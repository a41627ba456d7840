/*
 * Stand-in for the push service SDK: hands a push message that the rich push page does not show
 * on to the rest of the SDK, which here only logs it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.data.c;

public class m {
	public static void a(Context context, c message, int flags) {
		Log.i("JPush", "message " + message.c + " handed on");
	}
}
