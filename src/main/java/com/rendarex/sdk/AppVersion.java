/*
 * Collects app and device facts once an Activity is passed to init, and hands them to native code
 * through static native setters. init stores the Activity, reads the package versionName into
 * sVersion, and calls getPhoneStatus, which derives a UUID from the Android ID and telephony
 * identifiers and caches it in sDeviceUuid and sUniqueId. The get methods are native-facing entry
 * points that push those cached statics to native callbacks, so init must run first or they pass
 * null. The class also offers a blocking HTTP GET helper, an armeabi-v7a CPU check, and a lookup
 * of a per-version login base URL from string resources.
 */
package com.rendarex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class AppVersion {

	public static Activity sContext = null;
	public static final String TAG = "app_version";
	public static final int serverGroupId = 1;
	
	public static String sVersion = null;
	public static String sUniqueId = null;
	public static UUID sDeviceUuid = null;
	
	public static Object[] mArmArchitecture = null; 
	public static String LIB_FFMPEG_NAME = null;
	
	public AppVersion() {
	}
	
	/**
	 * Blocking GET that returns the whole body with line breaks removed, because readLine strips
	 * them and the lines are appended back to back. It returns null on any exception, including an
	 * error status that makes getInputStream throw. It must run off the UI thread; SdkLoginBase
	 * calls it from a worker thread.
	 */
	public static String executeHttpGet(String url) { 

		BufferedReader in = null; 
		StringBuffer sb = new StringBuffer(); 
		InputStreamReader isr = null;
		String content = null;
		HttpURLConnection connection = null;
		try { 

			URL hp = new URL(url); 
			connection  = (HttpURLConnection)hp.openConnection();
			// Only the read timeout is set, 5000 ms between reads; connecting uses the default
			// timeout.
			connection.setReadTimeout(5000);
			isr = new InputStreamReader(connection.getInputStream());
			in = new BufferedReader(isr); 

			String line;

			while ((line = in.readLine()) != null) { 

				sb.append(line); 
			} 
			content = sb.toString(); 

		} catch (Exception e) { 
			e.printStackTrace();
		}finally {
			// Closing isr releases the stream that in wraps, so in needs no separate close.
			if (connection != null) {connection.disconnect();}
			try {
				if(isr != null){				
					isr.close();
					isr = null; 
				}
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
		return content; 
	}
	
	/**
	 * Returns true when either ABI field is armeabi-v7a; otherwise it scans /proc/cpuinfo for any
	 * line containing ARMv7. CPU_ABI2 is read by reflection, and if that read fails the method
	 * returns false without trying cpuinfo.
	 */
	public static boolean hasCompatibleCPU() {  
		String cpuAbi1 = Build.CPU_ABI;
	    String cpuAbi2 = "none";  
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {  
	      try {
	        Field field = Build.class.getDeclaredField("CPU_ABI2");
	        cpuAbi2 = (String)field.get(null);
	      } catch (Exception e) {
	    	  return false;
	      }
	    }
	  
	    // Example: CPU_ABI "armeabi" with CPU_ABI2 "armeabi-v7a" returns true here without reading
	    // cpuinfo.
	    if ((cpuAbi1.equals("armeabi-v7a")) || (cpuAbi2.equals("armeabi-v7a")))  
	      return true;

	    // check cpuinfo if reports ARMv7 CPU
	    String cpuinfo="/proc/cpuinfo";
    	boolean found = false;
	    try {
            FileReader fr = new FileReader(cpuinfo);
            BufferedReader br = new BufferedReader(fr);
            String text;
            while ((text = br.readLine()) != null) {
                if (text.contains("ARMv7")) {
                  	found=true;
                   	break;
                }
            }
            // fr is closed only when the loop finishes; a read error is printed, and found keeps
            // whatever it held at that point.
            fr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    
	    return found;  
	}  
	
	/**
	 * Returns nothing; it pushes the cached sVersion to native, which is still null before init or
	 * when the package lookup failed.
	 */
	public static void getVersion() {
		onSetAppVersion(sVersion);
	}
	
	/**
	 * The UUID's high 64 bits are the Android ID's hashCode, sign-extended from int. Its low bits
	 * OR the IMEI hash, shifted into the top 32 bits, with the SIM serial hash. Example: IMEI hash
	 * 1 and SIM hash 2 give low bits 0x0000000100000002. Nothing is computed while sContext is
	 * null.
	 */
	private static void getPhoneStatus() {
		if(sContext==null)
			return;
		String model = android.os.Build.MODEL;
		String phoneNum;
		String sdk = android.os.Build.VERSION.SDK;		//sdk版本号	如  17
		String sdkVersion = android.os.Build.VERSION.RELEASE;		//sdk版本	如	4.2.1
		TelephonyManager tm = null;
		String imei;
		String imsi;
		String android_id;
		UUID deviceUuid;
		System.out.println("getPhoneStatus 1");
		tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);		
		System.out.println("getPhoneStatus 2");
		// Appending "" turns a null return into the text "null", so every value hashed below is
		// non-null.
		phoneNum = tm.getLine1Number() + "";	//	用户操作，可能获取不到
		imei = tm.getDeviceId() + "";
    	imsi = tm.getSimSerialNumber() + "";
    	
    	android_id = Settings.Secure.getString(sContext.getContentResolver(),Settings.Secure.ANDROID_ID) + "";
        deviceUuid = new UUID(android_id.hashCode(), ((long)imei.hashCode() << 32) | imsi.hashCode());
        String uniqueId = deviceUuid.toString();
    	
        Log.e(TAG, "---------------------------------------");		
        Log.e(TAG, "手机型号:" + model);
        Log.e(TAG, "android版本号:" + sdk);
        Log.e(TAG, "android版本:" + sdkVersion);
        Log.e(TAG, "uniqueId:" + uniqueId);
        // Both statics are written together, so getUniqueId and getDeviceUuid always report the
        // same device afterwards.
        sDeviceUuid = deviceUuid;
        sUniqueId = uniqueId;
        Log.e(TAG, "---------------------------------------");
	}
	
	/**
	 * Parses the app_version string resource as an int N and returns the string resource named
	 * login_urlN; for example, "2" selects login_url2. A non-integer value throws
	 * NumberFormatException. A missing name makes getIdentifier return 0, and getString then
	 * throws.
	 */
	public static String getWebUrl(Context context) {
		
		int id = Integer.parseInt(context.getString(context.getResources().getIdentifier("app_version", "string", context.getPackageName())));
		String name = "login_url" + id;
		String url = context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
		return url;
	}
	
	public static int getServerGroupId() {
		return serverGroupId;
	}
	public static native void onSetAppVersion(String version);
	public static native void onSetUniqueId(String uniqueId);
	/**
	 * sUniqueId stays null until getPhoneStatus has run with a non-null sContext.
	 */
	public static void getUniqueId() {
		onSetUniqueId(sUniqueId);
	}
	
	/**
	 * Fills the cache through getPhoneStatus on the first call, then sends the UUID text to
	 * native.
	 */
	public static void getDeviceUuid() {
		if(sDeviceUuid==null)
			getPhoneStatus();
		
		SetDeviceUuidStr(sDeviceUuid.toString());
	}
    
	public static native void SetDeviceUuidStr(String uuid);
	public static native void SetChannelTypeStr(String channel);
	/**
	 * Always sends the same fixed channel string to native; no input affects it.
	 */
	public static void GetChannelTypeStr() {
		String channel = "MiaoLe_OneScreen";
		SetChannelTypeStr(channel);
		Log.i(TAG, "public static void GetChannelTypeStr() channel: " + channel);
	}
	public static native void SetServerGroupId(int id);
	/**
	 * Forwards the constant serverGroupId, which is 1, to native.
	 */
	public static void jniGetServerGroupId() {
		SetServerGroupId(getServerGroupId());
	}
	
    /**
     * sContext must be set before getPhoneStatus, which returns early on null. A failed package
     * lookup is swallowed, leaving sVersion null while the device status is still computed.
     */
    public static void init(Activity context) {
    	sContext = context;
    	
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            sVersion = info.versionName;
            Log.i(TAG, sVersion);
            
        } catch (Exception e) {
        }
        getPhoneStatus();
        
    }

}
