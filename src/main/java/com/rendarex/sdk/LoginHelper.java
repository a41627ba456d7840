/*
 * Keeps, in one lazily made instance per process, the account the SDK handed over and a flag for
 * whether the game server accepted it. The SDK code and the tests read and set both through this
 * instance, and showMessage lets any thread raise a short toast on an activity.
 */
package com.rendarex.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineUser;

/**
 * Keeps the signed-in SDK account and whether the game server has accepted it.
 */
public class LoginHelper {

	private static LoginHelper instance = null;

	private boolean mIsLogin = false;
	private SFOnlineUser mOnlineUser = null;

	/**
	 * Makes the instance on the first call and returns that same one after, so the login state
	 * outlives any activity; tests reset it with setLogin(false) before each run.
	 */
	public static LoginHelper instance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	public boolean isLogin() {
		return mIsLogin;
	}

	public void setLogin(boolean isLogin) {
		mIsLogin = isLogin;
	}

	/** In debug the game server's login check is skipped; this build always makes it. */
	public boolean isDebug() {
		return false;
	}

	public SFOnlineUser getOnlineUser() {
		return mOnlineUser;
	}

	public void setOnlineUser(SFOnlineUser user) {
		mOnlineUser = user;
	}

	/** Shows a Toast on the activity's UI thread, so it may be called from any thread. */
	public static void showMessage(final String msg, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
