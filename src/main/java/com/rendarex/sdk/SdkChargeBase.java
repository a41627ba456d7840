/*
 * Lazily created singleton that holds the Activity for one payment path. doSdkPay checks
 * LoginHelper's login flag, parses order and item JSON, and passes the price, count, item name,
 * raw item JSON and callback URL to SFOnlineHelper.pay. The lifecycle hooks have empty bodies, and
 * the native methods are declarations through which native code receives results. sContext is
 * static and set by the instance init method, so whichever init ran last supplies the Activity for
 * every caller.
 */
package com.rendarex.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkChargeBase {

	public static Activity sContext = null;
	private static SdkChargeBase instance = null;

	public static boolean mIsInOffline = true;

	public static final String TAG = "sdk_login";
	protected static String mAccessToken = null;
	
	public static final int quit_cancel = 0;		// 取消
	public static final int quit_sure = 1;			// 确定
	public static final int quit_bbs = 2;			// 论坛
	public static final int quit_nosdk = 3;			// 无SDK
	
	public static final int login_failed = 0;		// 失败
	public static final int login_sucess = 1;		// 成功
	public static final int login_nosdk = 2;		// 无SDK
	
	public void init(Activity context) {
		
		sContext = context;
	}
		
	static LoginHelper helper =null; 
	
     /**
      * Creates the instance on the first call. If construction throws, a message is printed and
      * null is returned, and the next call tries again.
      */
     public static SdkChargeBase instance() { 
  	if (instance == null) 
  		try {
  			instance = new SdkChargeBase(); 
  		} 
  		catch (Throwable e) {
  			new Exception("don't find the necessary configuration file").printStackTrace(); 
  		} 
  	return instance; 
     } 
    
	public static void onResume() {
		
	}
	
	public static void onDestroy() {

		
	}
	
	public static void onStop() {

	}

    public SdkChargeBase() {
    	
    	Log.i(TAG, "\ufffd\ufffd\u02bc\ufffd\ufffd SdkChargeBase");
     } 
	

   /**
    * Both arguments must be JSON objects. Example: orderInfoStr
    * {"orderId":"A1","price":"600","count":"1"} yields price 600 and count 1. A non-numeric price
    * or count throws NumberFormatException, which this catch does not handle. Any missing key
    * makes getString throw JSONException, and the pay call is skipped. The other fields are only
    * checked for presence.
    */
   public static void doSdkPay(String orderInfoStr,String itemInfoStr,String callbackurl){
	   if(!LoginHelper.instance().isLogin() ){
		 	  Toast.makeText(sContext, "\ufffd\u00fb\ufffd\u03b4\ufffd\ufffd\u00bd", Toast.LENGTH_SHORT).show();
		 	  return;
	    }
	   Log.e("ganga","pay");
		try {
			JSONObject jsonObject =new JSONObject(orderInfoStr);
			String orderId=jsonObject.getString("orderId");
			String price_=jsonObject.getString("price");
			String count_=jsonObject.getString("count");
			
			int price=Integer.valueOf(price_);
			int count=Integer.valueOf(count_);
			
			JSONObject item= new JSONObject(itemInfoStr);
			String itemId= item.getString("itemId");
			String itemName=item.getString("itemName");
			String playerId=item.getString("playerId");
			String channelId=item.getString("channelId");
			String serverId=item.getString("serverId");
			String areaid=item.getString("areaId");
			
			// The whole itemInfoStr is passed through unchanged. The listener only shows the order
			// number through LoginHelper.showMessage; failure and success results are not acted on
			// here.
			SFOnlineHelper.pay(sContext, price, itemName, count,itemInfoStr,callbackurl, new SFOnlinePayResultListener(){

				@Override
				public void onFailed(String result) {
					
				}

				@Override
				public void onOderNo(String orderNo) {
					LoginHelper.showMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+orderNo,sContext);
				}

				@Override
				public void onSuccess(String result) {
					
				}
				
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
   }



public static native void onBackLogin(int backlogin);
public static native void onLoginResult(int nLoginResult, String sTokenKey);
public static native void onQuitResult(int nQuitResult);
}
