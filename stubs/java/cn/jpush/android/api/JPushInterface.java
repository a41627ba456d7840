/*
 * Stand-in for the push service SDK. No push server is reached: the alias and tags are kept in
 * the public fields below and the callback answers success (0).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	public static String alias;
	public static Set<String> tags = new HashSet<String>();

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = new HashSet<String>(tags);
		// Calls back at once, on the caller's thread, where the push SDK answers later, after its
		// server replies.
		callback.gotResult(0, alias, tags);
	}
}
