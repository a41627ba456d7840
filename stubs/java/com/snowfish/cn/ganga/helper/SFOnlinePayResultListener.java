/*
 * Stand-in for the sign-in and billing aggregator SDK: the answers to pay.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onFailed(String result);

	void onOderNo(String orderNo);

	void onSuccess(String result);
}
