/*
 * Sets up JPush with the Activity and, after a game login, labels the device with the user's alias
 * and tag. init must run first; until it does, onLoginSuccess does nothing.
 */
package com.rendarex.sdk;

import android.app.Activity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

public class SdkPushBase {

	public static Activity sContext = null;
	
    public static final String TAG = "sdk_push";

	public static void init(Activity context) {
		sContext = context;
		// Debug logging is turned off before JPush is initialized.
		JPushInterface.setDebugMode(false); 	// false 关闭；
		JPushInterface.init(sContext);     		// 初始化 JPush
		
		Log.i(TAG, "SdkPushBase-----JPushInterface-init:");
	}
    
    /**
     * Sets userInfo as the alias and a single tag, ucid. The result code is only logged: 0 as
     * success, 6002 as a timeout, and anything else as an error. The code never retries.
     */
    public static void onLoginSuccess(final String userInfo, final String ucid) {
		Log.i(TAG, "onLoginSuccess-------"+userInfo);
		if(sContext!=null) {
			Log.i(TAG, "onLoginSuccess2-------"+userInfo);
			Set<String> tags = new HashSet<String>();
		    tags.add(ucid);
			JPushInterface.setAliasAndTags(sContext, userInfo, tags, new TagAliasCallback() {
				
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					switch (code) {
						case 0:
	                    	Log.i(TAG, "Set tag and alias success");
							break;
	                                        
						case 6002:
							Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");              	
							break;
	
						default:
							Log.e(TAG, "Failed with errorCode = " + code);
							break;
					}
					Log.i(TAG,"TagAliasCallback-------" + code);
				}
			});
		}
    }
        
	
}
