/*
 * Bridges SFOnlineHelper login, logout, exit and role reporting to native callbacks. The singleton
 * registers itself as the login listener. On onLoginSuccess the user is stored in LoginHelper, and
 * LoginCheck either marks the login directly in debug mode or, on a worker thread, sends the
 * channel user and token to the server's sdk_login.php. It then reports login_sucess with the
 * channel user id, or login_failed, through onLoginResult. Logout clears the LoginHelper state and
 * calls onBackLogin(1). Every SDK call passes sContext, so init must set it first.
 */
package com.rendarex.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SdkLoginBase implements SFOnlineLoginListener{

	public static Activity sContext = null;
	private static SdkLoginBase instance = null;

	public static boolean mIsInOffline = true;

	public final static String TAG = "sdk_login";
	public final static String logStr="sangowarlog";
	protected static String mAccessToken = null;
	
	/**
	 * Codes sent to native through onQuitResult by onExitSDK.
	 */
	public static final int quit_cancel = 0;		// 取消
	public static final int quit_sure = 1;			// 确定
	public static final int quit_bbs = 2;			// 论坛
	public static final int quit_nosdk = 3;			// 无SDK
	
	/**
	 * Codes sent through onLoginResult; note that onLoginFailed sends -1, which is outside this
	 * set.
	 */
	public static final int login_failed = 0;		// 失败
	public static final int login_sucess = 1;		// 成功
	public static final int login_nosdk = 2;		// 无SDK
	
	
	
	/**
	 * On the first init, the constructor registers with the new sContext and the explicit call
	 * repeats the registration. On later inits, only the explicit call re-registers with the new
	 * Activity.
	 */
	public void init(Activity context) {
		sContext = context;
		instance().setLoginListener(); 
	}
		
	/**
	 * Set to LoginHelper.instance() by setLoginListener. While it is null, LoginCheck and onLogout
	 * skip their state changes.
	 */
	static LoginHelper helper =null; 
	
	public SdkLoginBase(){
		Log.e(TAG, "初始化 SdkLoginBase");
		setLoginListener();
	}
 
     public static SdkLoginBase instance() { 
  	if (instance == null) 
  		try {
  			instance = new SdkLoginBase(); 
  		} 
  		catch (Throwable e) {
  			new Exception("don't find the necessary configuration file").printStackTrace(); 
  		} 
  	return instance; 
     } 
    
     
     
	public void onResumeSDK(){
			 if(helper!=null&&helper.isLogin()){		
			 }
			
		}
	
	/**
	 * Pays for one unit of name_ at price_. When LoginHelper reports no login, it shows a toast
	 * and returns. price_ must be a decimal integer; otherwise NumberFormatException reaches the
	 * caller at the log line, before any payment starts.
	 */
	public static void   Pay(String price_,String name_){
		 
		 if(!LoginHelper.instance().isLogin() ){
		 	  Toast.makeText(sContext, "\u95bb\u20ac\u528d\u9369\u6da2\u5f35\u984f\u55d8\ue062\u95c2\u52f6\u62f7", Toast.LENGTH_SHORT).show();
		 	  return;
		 }
		Log.e(TAG, "Demo Pay name = "+name_+" price = "+Integer.valueOf(price_));
		
		String tmpDesc = "\u9420\u6135\u53ba\u93b7\u904d\u67cc\u93b4\u6fc8\ue072";
		String tmpNotify = "http://pay-test.example:5555/cp/user/paylog/sync";
		
		SFOnlineHelper.pay(sContext, Integer.valueOf(price_), name_, 1, tmpDesc, tmpNotify,new SFOnlinePayResultListener(){

			@Override
			public void onFailed(String result) {
			
			}

			@Override
			public void onOderNo(String orderNo) {
				 LoginHelper.showMessage("\u9420\u4f75\u57b9\u5b95\u71bc\u5d23\u951f\ufffd:"+orderNo,sContext);		
			}

			@Override
			public void onSuccess(String result) {

			}
			
		});
	
 }
	
	/**
	 * loginType must be a decimal integer string. "2" passes "Loginwx" as the custom parameter,
	 * and any other number passes "Login". A non-numeric value throws before any login starts.
	 */
	public static void   doSdkLogin(final String loginType){
		if(Integer.parseInt(loginType)==2)
		{
			Log.e(TAG, "==1===doSdkLogin:"+2);
			SFOnlineHelper.login(sContext,"Loginwx");
		}else{
			Log.e(TAG, "===2===doSdkLogin:["+loginType+"]");
			SFOnlineHelper.login(sContext,"Login");
		}
		
	}
	
	/**
	 * The outcome arrives through onLogout, which clears the login state.
	 */
	public static void   Logout(){
		SFOnlineHelper.logout(sContext, "LoginOut");
	}
	
	public static void   doSdkQuit(){
		instance().onExitSDK();
	}
		
    /**
     * Always reports the raw strings through setRoleData. It then sends a JSON copy through
     * setData only for sendType createrole, levelup or enterServer. roleId, roleLevel, zoneId,
     * balance and vip must parse as ints; any failure, for any send type, is only logged and skips
     * setData.
     */
    public static void SetUserData(String sendType,String roleId,String roleName,String roleLevel,String zoneId,String zoneName,String roleCTime
    		,String roleLevelMTime,String vip,String balance,String partyName){
   	 
   	 Log.e(TAG, "SdkLoginBase SetUserData" +sendType+ "roleId:"+roleId);
   	 
   	 SFOnlineHelper.setRoleData(sContext, roleId, roleName, roleLevel, zoneId, zoneName);
   	 boolean isEnter=sendType.equals("createrole")||sendType.equals("levelup")||sendType.equals("enterServer");
	   	try{
			JSONObject roleInfo=new JSONObject();
			
			roleInfo.put("roleId", Integer.parseInt(roleId));
			//判定是否为""，如果是，则插入“无名称”
			if(roleName.length()==0)
				roleName="无名称";
			// Example: roleLevel "0" becomes 1 and vip "-2" becomes 1. Empty name fields get the
			// default strings shown.
			roleInfo.put("roleName", roleName);
			if(Integer.parseInt(roleLevel)<1)
				roleLevel="1";
			roleInfo.put("roleLevel", Integer.parseInt(roleLevel));
			if(Integer.parseInt(zoneId)<1)
				zoneId="1";
			// zoneId is stored as a string, while roleId, roleLevel, balance and vip are stored as
			// numbers.
			roleInfo.put("zoneId", zoneId);
			
			if(zoneName.length()==0)
				zoneName="无名称";
			roleInfo.put("zoneName", zoneName);
			
			roleInfo.put("balance", Integer.parseInt(balance));
			
			if(Integer.parseInt(vip)<1)
				vip="1";
			roleInfo.put("vip", Integer.parseInt(vip));
			if(partyName.length()==0)
				partyName="无帮派";
			roleInfo.put("partyName", partyName);	
			roleInfo.put("roleCTime", roleCTime);
			roleInfo.put("roleLevelMTime", roleLevelMTime);
			if(isEnter){
				Log.e(TAG, "SdkLoginBase SFOnlineHelper.setData uc sendType:"+sendType+"\nroleInfo:\n"+roleInfo);
					SFOnlineHelper.setData(sContext, sendType, roleInfo.toString());
			}
		}catch(Exception ex){
			Log.e(TAG, "SdkLoginBase SFOnlineHelper.setData error:"+sendType);
		}
    }
	 
    
    
    /**
     * Maps the SDK exit flow to native codes: no exit dialog sends quit_nosdk (3), confirming
     * sends quit_sure (1), and cancelling sends quit_cancel (0). quit_bbs is never sent here.
     */
    public void onExitSDK(){
    	SFOnlineHelper.exit(sContext, new SFOnlineExitListener(){
    		@Override
			public void onNoExiterProvide() {
    			Log.e(TAG, "onNoExiterProvide--------");
    			onQuitResult(quit_nosdk);
    		}

    		@Override
			public void onSDKExit(boolean exit) {
    			Log.e(TAG, "onSDKExit = "+exit);

    			if(exit){
    				onQuitResult(quit_sure);
    			}else{
    				onQuitResult(quit_cancel);
    			}
    		}
    	});
    }
	
    /**
     * Registers this object for sContext and caches the LoginHelper singleton that LoginCheck and
     * the callbacks share.
     */
    public void setLoginListener(){
    	
    	SFOnlineHelper.setLoginListener(sContext, this);
		helper =LoginHelper.instance();
    }
	
	
	
	/**
	 * Returns silently when helper is null. In debug mode it marks the user logged in without a
	 * server check and sends nothing to native. Otherwise the verification runs on a new thread.
	 */
	public void LoginCheck(SFOnlineUser loginUser)
	{
		if(helper==null)
			return;
		
		if(helper.isDebug()){
			helper.setLogin(true);
			goChargeView();
		}else
		{
			//验证的线程
			Log.e(TAG, "LoginCheck user:"+loginUser.toString());
			
			// A final copy lets the anonymous Runnable capture the user.
			final SFOnlineUser user=loginUser;
			new Thread(new Runnable() {			
				@Override
				public void run() {			
					try {                            
						String url =createLoginURL();	
						if(url==null)
							return;
						String result=AppVersion.executeHttpGet(url);
						Log.e(TAG, "LoginCheck result:"+result);
						// optLong yields 0 for a missing or non-numeric status. Example:
						// {"status":1} is accepted, while {} or a network failure (null result) is
						// refused. A body that is not JSON throws, is only logged below, and no
						// result reaches native.
						boolean refused = result == null || new JSONObject(result).optLong("status") == 0;
						if(refused){
							Log.e(TAG, "登录失败，请重新登录! ["+url+"]");
							onLoginResult(login_failed, "");
							return;
						}
						// The login flag is set before native is told of success, so native code
						// that checks LoginHelper sees a logged-in state.
						if(helper!=null)
							helper.setLogin(true);	
						
						Log.e(TAG, "SdkLoginBase SFOnlineHelper.setRoleData 0");							
						String ucid=user.getChannelUserId();
						LoginHelper.showMessage("已验证成功登录",sContext);
						Log.e(TAG, "SdkLoginBase SFOnlineHelper.setRoleData 1");							

						// The second argument is the channel user id, not the session token.
						onLoginResult(login_sucess, ucid);
						Log.e(logStr, "SdkLoginBase SFOnlineHelper.setRoleData 2---"+user.getId());							
		
					}catch (Exception e){
						Log.e(TAG, "LoginCheck ERROR:"+e.toString());
					} 
				}                            
			}).start();
			//验证完毕
		}
		
	}
	
	 private void goChargeView() {
	 }


     
     /**
      * Tells native to go back to login, with the fixed argument 1.
      */
     private void goLoginView() {
    	onBackLogin(1);
     }
     
     /**
      * Builds base + "user/sdk_login.php?app=…&sdk=…&uin=…&sess=…" from the stored user. Only uin
      * and sess are UTF-8 URL-encoded, and the base from getWebUrl is joined as-is, so it must end
      * with a slash. It returns null after a toast when no user is stored.
      */
     private String createLoginURL() throws UnsupportedEncodingException{
    	 if(helper==null||helper.getOnlineUser()==null){ 		    		  
    		 Toast.makeText(sContext, "未登录", Toast.LENGTH_SHORT).show();
    		 return null;
    	 }
    	 
    	 StringBuilder strBuilder=new StringBuilder().append(AppVersion.getWebUrl(sContext)).
    			 append("user/sdk_login.php");
    	 SFOnlineUser user=helper.getOnlineUser();
    	 strBuilder.append("?").append("app=").append(user.getProductCode()).append("&sdk=").append(user.getChannelId());
    	 strBuilder.append("&uin=").append(URLEncoder.encode(user.getChannelUserId(), "utf-8")) ;
    	 strBuilder.append("&sess=").append(URLEncoder.encode(user.getToken(), "utf-8")); 
    	
    	 return strBuilder.toString();
     }
     
   

	@Override
	public void onLoginFailed(String reason, Object customParams) {
		Log.e(TAG, "demo onLoginFailed:"+reason+", "+customParams);
		Toast.makeText(sContext, "账户登陆失败, 请重新登录", Toast.LENGTH_SHORT).show();
		// Reports -1 rather than login_failed, so native receives a distinct code for SDK-side
		// failures.
		onLoginResult(-1, "");
	}

	@Override
	public void onLoginSuccess(SFOnlineUser user, Object customParams) {
		if(helper!=null)
			helper.setOnlineUser(user);
		LoginCheck(user);
		Log.e(TAG, "demo onLoginSuccess");
	}

	@Override
	public void onLogout(Object customParams) {//注销
		Log.e(TAG, "登出了------onLogout! 1");
		Log.e(TAG, "sangowar onLogout:"+customParams);
		Toast.makeText(sContext, "账户登出", Toast.LENGTH_SHORT).show();
		
		if(helper!=null){
			Log.e(logStr, "登出了------onLogout! 4");
			helper.setOnlineUser(null);
			Log.e(logStr, "登出了------onLogout! 5");
			helper.setLogin(false);
			Log.e(logStr, "登出了------onLogout! 6");			
			goLoginView();
			Log.e(logStr, "登出了------onLogout! 7");
		}
		Log.e(TAG, "登出了------onLogout! 2");
		Log.e(TAG, "登出了------onLogout! 3");
	}
	
	public native static void onBackLogin(int backlogin);
	public native static void onLoginResult(int nLoginResult, String sTokenKey);
	public native static void onQuitResult(int nQuitResult);
}
