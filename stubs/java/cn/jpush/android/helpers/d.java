/*
 * Stand-in for the push service SDK: tells whether a rich push page's URL can be shown.
 */
package cn.jpush.android.helpers;

import android.webkit.URLUtil;

public class d {
	public static boolean a(String url) {
		return URLUtil.isNetworkUrl(url);
	}
}
