/*
 * Stand-in for the push service SDK: the rich push page's Handler; message 1 shows the page.
 */
package cn.jpush.android.ui;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.data.c;

public class f extends Handler {
	private final PushActivity activity;

	public f(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			PushActivity.access$200(activity, (c) msg.obj);
		}
	}
}
