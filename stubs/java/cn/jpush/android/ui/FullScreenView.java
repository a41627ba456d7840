/*
 * Stand-in for the push service SDK: the full screen view of a rich push page, a plain WebView.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.jpush.android.data.c;

public class FullScreenView extends WebView {
	public FullScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initModule(Context context, c message) {
	}

	public void showTitleBar() {
	}

	public boolean webviewCanGoBack() {
		return canGoBack();
	}

	public void webviewGoBack() {
		goBack();
	}

	public void destory() {
		destroy();
	}

	public void pause() {
		onPause();
	}

	public void resume() {
		onResume();
	}
}
