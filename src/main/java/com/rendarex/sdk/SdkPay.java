/*
 * Runs a payment described by one JSON string and reports the outcome to native through
 * onPayResult. init must store the Activity first, since doSdkPay uses it for resources and for
 * the pay call.
 */
package com.rendarex.sdk;

import android.app.Activity;
import android.util.Log;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPay {

	public static Activity sContext = null;
	
    public static final String TAG = "sdk_pay";

	public static void init(Activity context) {
		sContext = context;
	}
	
	public static final int pay_sucess = 0;			// 成功
	public static final int pay_failed = 1;			// 失败
	public static final int pay_cancel = 2;			// 取消
	public static final int pay_nosdk = 3;			// 无SDK
	

	public native static void onPayResult(int nPayResult);
		
	/**
	 * Expects the keys callBackInfo, unitPrice (an int), itemName and callBackUrl, and the count
	 * is fixed at 1. Example: {"unitPrice":600,...} pays 600 for one item. A missing key raises
	 * JSONException, which is caught, and native then gets no result. Failure sends pay_failed (1)
	 * and success sends pay_sucess (0).
	 */
	static protected void doSdkPay(String info){
		
		Log.e(TAG, info);
		
	
		String callBackInfo,itemName;
		int unitPrice;
		String callBackUrl ="";
		try {
			JSONObject jsonObject =new JSONObject(info);
			callBackInfo=jsonObject.getString("callBackInfo");
			
			unitPrice=jsonObject.getInt("unitPrice");
			itemName=jsonObject.getString("itemName");
			callBackUrl=jsonObject.getString("callBackUrl");

			// The app_version string resource must parse as an int; a NumberFormatException here
			// is not caught by the JSONException handler.
			int release=Integer.parseInt(sContext.getString(sContext.getResources().getIdentifier("app_version", "string", sContext.getPackageName())));
			if(release==0){
			}
			
			SFOnlineHelper.pay(sContext, unitPrice, itemName,1,callBackInfo,callBackUrl, new SFOnlinePayResultListener(){
				@Override
				public void onFailed(String result) {
					Log.e(TAG, "SdkPay-------SDK\u05a7\ufffd\ufffd\u02a7\ufffd\ufffd.onFailed:"+result);
					onPayResult(pay_failed);
				}
				@Override
				public void onOderNo(String orderNo) {
					 LoginHelper.showMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+orderNo,sContext);	
				}
				@Override
				public void onSuccess(String result) {
					Log.e(TAG, "SdkPay-------SDK\u05a7\ufffd\ufffd\ufffd\u0279\ufffd.onSuccess: "+result);
					onPayResult(pay_sucess);
				}
				
			});
		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	

}
