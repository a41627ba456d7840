/*
 * Hosts the Cocos2d-x game once the native libraries are loaded. During onCreate it starts the
 * channel SDK through SFOnlineHelper, the login, pay, push, charge and version components and
 * Umeng analytics, registers an accelerometer listener and acquires a full wake lock. Lifecycle
 * callbacks are passed to SFOnlineHelper only after its init reports success. The wake lock is
 * dropped on pause and rebuilt on resume, and other code reaches the live instance through the
 * static getContext accessors.
 */
package com.rendarex.update;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.rendarex.SangoWar.OrientationHandler;
import com.rendarex.SangoWar.SensorHandler;
import com.rendarex.sdk.AppVersion;
import com.rendarex.sdk.SdkChargeBase;
import com.rendarex.sdk.SdkLoginBase;
import com.rendarex.sdk.SdkPay;
import com.rendarex.sdk.SdkPushBase;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.umeng.mobclickcpp.MobClickCppHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

	public class GameActivity extends Cocos2dxActivity
	{
		public static final String TAG		= "GameActivity";
		public static final int APP_DEV		= 0;		//正式的版本
		public static final int APP_TEST	= 1;		//测试的版本
		public static final int APP_ALPHA	= 2;		//公测的版本
		public static final int APP_ALPHA2	= 3;		//实际公测的版本
		
		/**
		 * Set in onCreate before initSDK runs, because initSDK hands this reference to the login,
		 * pay, push, charge and version components; it is null until the first onCreate.
		 */
		private static GameActivity	sContext		= null;
		/**
		 * Turns true only when the init callback reports "success"; "fail" or any other action
		 * leaves it false, and every forward to SFOnlineHelper is skipped while it is false.
		 */
		private static Boolean bInitSDK = false;
		
		private SensorManager sm;  
        private Handler handler;  
        private Sensor sensor;  
        private SensorHandler listener;  
		private static PowerManager powerManager;
		private static PowerManager.WakeLock wakeLock;
		
		static public Context getContext() {
			return getContext_2();
		}
		
		static public GameActivity getContext_2() {
			return sContext;
		}
		
		 private void initSDK()
		 {
			SFOnlineHelper.onCreate(this, new SFOnlineInitListener() {
				@Override
				public void onResponse(String action, String resultMsg) {
				
					if (action.equalsIgnoreCase("success"))
					{
						Log.i(TAG, "初始化易接sdk成功");
						bInitSDK = true;
					}
					else if(action.equalsIgnoreCase("fail"))
					{
						Log.i(TAG, "初始化易接sdk失败");
					}
				}
			});
			
			// Accelerometer readings go at SENSOR_DELAY_UI rate to a SensorHandler wrapping an
			// OrientationHandler for this activity; onDestroy unregisters this same listener
			// through sm.
			handler = new OrientationHandler(GameActivity.this);  
	        sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);  
	        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);  
	        listener = new SensorHandler(handler);  
	        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI); 
		 
	        Log.i(TAG, "initSDK 1");
			//组件初始化
			SdkLoginBase.instance().init(sContext);	
			SdkPay.init(sContext);
			SdkPushBase.init(sContext);
			SdkChargeBase.instance().init(sContext);
			Log.i(TAG, "initSDK 2");
			Log.i(TAG, "initSDK 3");
			AppVersion.init(sContext);
			Log.i(TAG, "initSDK 4");
			
			MobClickCppHelper.init(this);
			Log.i(TAG, "initSDK 5");
			
			Log.i(TAG, "initSDK 6");
			powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE); 
			// FULL_WAKE_LOCK keeps the screen and keyboard backlight at full brightness while
			// held; it is acquired right away and released in onPause.
			wakeLock= powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Lock");  
			Log.i(TAG, "initSDK 7");
			wakeLock.acquire(); 
			Log.i(TAG, "initSDK 8");
		 }

		public static native void onJavaQuit(int nMode);
		
		/**
         @brief	退出
         @return    none
		 */
		 public static void stopApp()
		 {
			 Log.e(TAG, "stopApp-----------");
			 // Killing the own process ends the app at once, so no later lifecycle callback such
			 // as onDestroy runs.
			 int nPid = android.os.Process.myPid();
			 android.os.Process.killProcess(nPid);
		 }
		 
		@Override
		protected void onCreate(Bundle savedInstanceState) { 
			Log.e(TAG, "GameActivity-------onCreate1:");
			// Both native libraries are loaded before super.onCreate, so native methods are bound
			// before the Cocos2d-x base class starts.
			MobClickCppHelper.loadLibrary();
			System.loadLibrary("client");
			Log.e(TAG, "GameActivity-----onCreate:");
			super.onCreate(savedInstanceState);
			sContext	= this;
			Log.i(TAG, "GameActivity onCreate 2");
			
			// The static field can still reference a lock from an earlier instance in this
			// process; it is cleared before initSDK assigns and acquires a fresh one.
			wakeLock=null;
			initSDK();
		}
		
		@Override
		public Cocos2dxGLSurfaceView onCreateView() {
			Log.e(TAG, "onCreateView-----------1");
			Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
			Log.e(TAG, "onCreateView-----------2");
			// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
			// buffer.
			glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
			Log.e(TAG, "onCreateView-----------3");
			return glSurfaceView;
		}
		
		@Override 
		protected void onDestroy() {
			Log.e(TAG, "onDestroy-----------");
			super.onDestroy();
			// 游戏退出时调用此接口
			if(bInitSDK)
			{
				SFOnlineHelper.onDestroy(this);
			}
			if(wakeLock!=null){wakeLock.release();}
			wakeLock=null;
			sm.unregisterListener(listener);
		}
		
		@Override 
		protected void onNewIntent(Intent intent) {
			Log.e(TAG, "onNewIntent-----------");
			super.onNewIntent(intent);
		}
		
		@Override 
		protected void onPause() {
			Log.e(TAG, "onPause-----------");
			// Released before super.onPause and nulled so that onResume knows to rebuild it.
			if(wakeLock!=null){wakeLock.release();}
			wakeLock=null;
			super.onPause();	
			if(bInitSDK)
			{
				SFOnlineHelper.onPause(this);
			}
		}
		
		@Override 
		protected void onRestart() {
			Log.e(TAG, "onRestart-----------");
			super.onRestart();
			if(bInitSDK)
			{
				SFOnlineHelper.onRestart(this);
			}
		}
		
		@Override 
		protected void onResume() {
			Log.e(TAG, "onResume-----------");
			super.onResume();
			// The first onResume keeps the lock that initSDK acquired; after onPause has released and
			// cleared it, a new one is built and acquired, so exactly one acquisition is held.
			if(wakeLock==null){wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Lock"); wakeLock.acquire();} 
			
			if(bInitSDK)
			{
				SFOnlineHelper.onResume(this);
			}
		}
		
		@Override 
		protected void onStop() {
			Log.e(TAG, "onStop-----------");
			super.onStop();
			if(bInitSDK)
			{
				SFOnlineHelper.onStop(this);
			}
		}
		
	}
