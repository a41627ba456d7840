/*
 * Stand-in for the sign-in and billing aggregator SDK. No account service or store is reached:
 * init answers success, login answers the kept listener with one local account, logout and exit
 * answer their listeners, and pay answers unpaid. What pay, setRoleData and setData were given is
 * kept in the public fields below so that it can be read back.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SFOnlineHelper {
	private static final String TAG = "SFOnlineHelper";
	private static SFOnlineLoginListener loginListener;

	public static int payPrice;
	public static String payItemName;
	public static int payCount;
	public static String payCallBackInfo;
	public static String payCallBackUrl;
	/** roleId, roleName, roleLevel, zoneId, zoneName as last given to setRoleData. */
	public static String[] roleData;
	public static final Map<String, String> data = new HashMap<String, String>();

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		Log.i(TAG, "onCreate");
		listener.onResponse("success", "");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void setLoginListener(Context context, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Context context, Object customParams) {
		Log.i(TAG, "login " + customParams);
		SFOnlineUser user = new SFOnlineUser(1, "local", "local_player", "sangowar", UUID.randomUUID().toString());
		loginListener.onLoginSuccess(user, customParams);
	}

	public static void logout(Context context, Object customParams) {
		Log.i(TAG, "logout " + customParams);
		loginListener.onLogout(customParams);
	}

	public static void exit(Context context, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	public static void pay(Context context, int price, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		Log.i(TAG, "pay " + price + " x" + count + " " + itemName);
		payPrice = price;
		payItemName = itemName;
		payCount = count;
		payCallBackInfo = callBackInfo;
		payCallBackUrl = callBackUrl;
		listener.onFailed("unpaid");
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId,
			String zoneName) {
		roleData = new String[] { roleId, roleName, roleLevel, zoneId, zoneName };
	}

	public static void setData(Context context, String key, String value) {
		data.put(key, value);
	}
}
