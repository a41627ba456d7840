/*
 * Stand-in for the sign-in and billing aggregator SDK: the answer to SFOnlineHelper.onCreate.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
	void onResponse(String action, String resultMsg);
}
