/*
 * Stand-in for the sign-in and billing aggregator SDK: the answers to exit.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onNoExiterProvide();

	void onSDKExit(boolean exit);
}
