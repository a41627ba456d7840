/*
 * Logs the start of the application's onCreate, then runs SFOnlineApplication's own setup.
 */
package com.rendarex.SangoWar;

import android.util.Log;

import com.snowfish.cn.ganga.helper.SFOnlineApplication;

public class SangoWarApplication extends SFOnlineApplication {

    private static final String TAG = "SangoWarApplication";

    @Override
    public void onCreate() {

        Log.i(TAG, "SangoWarApplication -----------------onCreate");

        super.onCreate();
    }
}
