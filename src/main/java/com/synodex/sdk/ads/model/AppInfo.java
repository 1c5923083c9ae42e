/*
 * Gathers device, display and host-app facts into one shared AppInfo and turns them into JSON.
 * getInstance creates the single instance, and init then fills the static instance from the
 * activity held by FYAdSDK, so getInstance must run first. init fills fields only while
 * uniquePsuedoId is still null, so later calls keep the first values. build copies the fields and
 * the SDK version into a JSONObject.
 */
package com.synodex.sdk.ads.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.synodex.sdk.ads.FYAdSDK;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class AppInfo {
	/**
	 * init or the setters fill these; any value init could not read stays null.
	 */
	public String uniquePsuedoId, serial, brand, model, language, systemVersion, cpuABI, densityDpi, displayScreenWidth, displayScreenHeight,
			fingerprint, manufacturer, type, id, packageName,versionName,androidId,versionCode,sessionTime;
	public int gameId;
	
	 public static String sdkVersionName="1.0.8";
	 
	static AppInfo deviceInfo;

	/**
	 * 如果无法取得相应的android设备的标识,获取一个
	 * @return
	 */
	public static String getUniquePsuedoID() {  
		// Each Build string adds one digit, its length modulo 10. For example, a BRAND of google
		// (6 characters) adds 6, so the string is 35 followed by 13 digits.
		String m_szDevIDShort = "35" +
				Build.BOARD.length()%10 + Build.BRAND.length()%10 +
				Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
				Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
				Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
				Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
				Build.TAGS.length()%10 + Build.TYPE.length()%10 +
				Build.USER.length()%10 ; //13 digits
		try {
			String serial = Build.class.getField("SERIAL").get(null).toString();
			// The high 64 bits come from the hash of the digit string and the low bits from the
			// serial's hash, so the same build values and serial give the same ID.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			// 取不到序列号时使用固定字符串
			return new UUID(m_szDevIDShort.hashCode(), "serial".hashCode()).toString();
		}
}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized AppInfo getInstance() {
		if (deviceInfo == null) {
			deviceInfo = new AppInfo();
		}
		return deviceInfo;
	}

	/**
	 * 获取设备信息，取自FYAdSDK的activity
	 */
	public void init() {
		Activity activity = FYAdSDK.getInstance().getActivity();
		if (uniquePsuedoId == null) {
			deviceInfo.uniquePsuedoId = getUniquePsuedoID();
			deviceInfo.brand = Build.BRAND;
			deviceInfo.model = Build.MODEL;
			deviceInfo.language = Locale.getDefault().getLanguage();
			deviceInfo.systemVersion = Build.VERSION.RELEASE;
			deviceInfo.cpuABI = Build.CPU_ABI;
			deviceInfo.fingerprint = Build.FINGERPRINT;
			deviceInfo.manufacturer = Build.MANUFACTURER;
			deviceInfo.id = Build.ID;
			deviceInfo.type = Build.TYPE;
			// The activity is dereferenced here, so FYAdSDK must already hold a non-null activity.
			deviceInfo.androidId=Settings.System.getString(activity.getContentResolver(), "android_id");
			/*
			 * 获取厂商自己定义的序列号，并不是所有设备厂商都定义了这个
			 */
			try {
				deviceInfo.serial = Build.class.getField("SERIAL").get(null).toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			/*
			 * 获取屏幕信息
			 */
			try {
				// Display and package reads share this try block. If the display read fails,
				// packageName and the version fields are skipped and stay null.
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

				DisplayMetrics displayMetrics = new DisplayMetrics();

				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				deviceInfo.densityDpi = String.valueOf(displayMetrics.densityDpi);
				deviceInfo.displayScreenWidth = String.valueOf(displayMetrics.widthPixels);
				deviceInfo.displayScreenHeight = String.valueOf(displayMetrics.heightPixels);
				

				deviceInfo.packageName = activity.getPackageName();
				PackageManager pm = activity.getPackageManager();
				  // A missing package entry is caught here, so packageName, set just above, is
				  // kept while versionName and versionCode stay null.
				  try {
		                PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
		                deviceInfo.versionName = info.versionName;
		                deviceInfo.versionCode = String.valueOf(info.versionCode);
		            } catch (PackageManager.NameNotFoundException e) {
		                e.printStackTrace();
		    
		            }
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getSdkVersion() {
		return sdkVersionName;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setSessionTime(String sessionTime) {
		this.sessionTime = sessionTime;
	}
	
	

	/**
	 * 获取设集合JSONObject
	 * 
	 * @return
	 */
	public JSONObject build() {
		// If a put fails partway, the object returned holds only the keys added before the
		// failure.
		JSONObject object = null;
		try {
			object = new JSONObject();
			// org.json removes a key whose value is null, so fields left unset are absent from the
			// output.
			object.put("uniquePsuedoId", uniquePsuedoId);
			object.put("serial", serial);
			object.put("brand", brand);
			object.put("model", model);
			object.put("language", language);
			object.put("systemVersion", systemVersion);
			object.put("cpuABI", cpuABI);
			object.put("densityDpi", densityDpi);
			object.put("displayScreenWidth", displayScreenWidth);
			object.put("displayScreenHeight", displayScreenHeight);
			object.put("fingerprint", fingerprint);
			object.put("manufacturer", manufacturer);
			object.put("type", type);
			object.put("id", id);
			object.put("androidId",androidId);
			object.put("packageName",packageName);
			object.put("versionName",versionName);
			object.put("sdkVersionName",sdkVersionName);
			object.put("versionCode",versionCode);
			// gameId is an int, so it is always present, as 0 until setGameId is called.
			object.put("gameId",gameId);
			object.put("sessionTime",sessionTime);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
