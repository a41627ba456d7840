/*
 * Stand-in for the sign-in and billing aggregator SDK's Application class: a plain Application.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Application;

public class SFOnlineApplication extends Application {
}
