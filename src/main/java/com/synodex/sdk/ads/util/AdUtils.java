/*
 * Static, stateless helpers for density conversion, time-string formatting, manifest metadata,
 * null-tolerant string, number and JSON access, system properties and asset reading. normalize is
 * the shared string cleaner: isEmpty, getMetaData and getSystemProperty route through it, so
 * surrounding whitespace and the literal text "null" disappear. Many helpers swallow failures and
 * return a fallback such as "", 0 or null, while readAsset and getDateTimeStr let exceptions reach
 * the caller.
 */
package com.synodex.sdk.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdUtils {

	/** 屏幕宽高工具方法：根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dpToPx(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; at
		// density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽高工具方法：根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: at density 3.0, 100px gives 33.33 + 0.5, truncated to 33dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 功能：格式化UTC时间
	 */
	public static String getTimeUTCStr(String... mPatterns) {
		String mStr = null;
		try {
			String mPattern = "yyyy-MM-dd HH:mm:ss";
			if (mPatterns.length > 0) {
				mPattern = mPatterns[0];
			}
			SimpleDateFormat mSDF = new SimpleDateFormat(mPattern);
			Calendar mCal = Calendar.getInstance();
			int mGMT = mCal.get(Calendar.ZONE_OFFSET) + mCal.get(Calendar.DST_OFFSET);
			// Zone plus daylight offset is local time's distance from UTC, so shifting back by it
			// makes the default-zone formatter print UTC wall-clock time; at UTC+8 that is
			// 28,800,000 ms, and a local 20:00 prints as 12:00.
			mCal.add(Calendar.MILLISECOND, -1 * mGMT);
			mStr = mSDF.format(mCal.getTime());
		} catch (Exception mE) {
			// An invalid pattern lands here, leaving the returned string null.
			mE.printStackTrace();
		}
		return mStr;
	}
	
	
	/**
	 * 功能：格式化日期时间
	 */
	public static String getDateTimeStr(String... mPatterns) {
		String mPattern = "yyyy-MM-dd HH:mm:ss";
		if (mPatterns.length > 0) {
			mPattern = mPatterns[0];
		}
		// Unlike getTimeUTCStr nothing is caught here, so a bad pattern throws; Locale.ENGLISH
		// keeps month and day names in English whatever the device language.
		SimpleDateFormat mSDF = new SimpleDateFormat(mPattern, Locale.ENGLISH);
		return mSDF.format(new Date());
	}
	
	
	/**
	 * 功能：获取metadata
	 */
	public static String getMetaData(Context mContext, String mKey) {
		String mBundleStr = "";
		try {
			PackageManager mPackageManager = mContext.getPackageManager();
			ApplicationInfo mInfo = mPackageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
	    	Bundle mBundle = mInfo.metaData;
	    	if (null != mBundle) {
	    		// Only String, Boolean and Integer values are converted; any other type, a missing
	    		// key or a lookup failure leaves the result "".
	    		Object mObject = mBundle.get(mKey);
	    		if (mObject instanceof String) {
	    			mBundleStr = AdUtils.normalize(mBundle.getString(mKey));
	    		} else if (mObject instanceof Boolean) {
	    			mBundleStr = (Boolean) mObject ? "1" : "0";
	    		} else if (mObject instanceof Integer) {
	    			mBundleStr = String.valueOf(mObject);
	    		}
	    	}
		} catch (Exception mE) {
			mE.printStackTrace();
		}
    	return mBundleStr;
	}
	
	/**
     * 功能:检查字符串否非空
     *
     * @return true:str为null或该长度为 0,false:str非空
     */
    public static boolean isEmpty(String str) {
    	boolean mB = false;
    	str = normalize(str);
		// Because normalize() maps the literal "null" to "", that text also counts as empty here.
		if (str == null || "".equals(str.trim())) {
			mB = true;
		}
		return mB;
    }

	/**
	 * 功能:安全将null转换为"",并去除首尾空字符
	 */
	public static String normalize(String mStr) {
		// Only the exact text "null" maps to ""; " null " with spaces fails this check and comes
		// back trimmed as "null".
		if (mStr == null || "null".equals(mStr)) {
			return "";
		} else {
			return mStr.trim();
		}
	}

	/**
	 * 功能:安全将字符串型数字转换成数值
	 */
	public static int parseInt(String mStrNum) {
		int mInt = 0;
		try {
			if (null != mStrNum) {
				// No trimming happens, so " 5" fails like "abc" or an out-of-range "2147483648",
				// and each yields 0, the same as a real "0".
				mInt = Integer.parseInt(mStrNum);
			}
		} catch (Exception mE) {
			mInt = 0;
		}

		return mInt;
	}
	
	/** 
	 * 功能：List<Integer> 转换为 int[]
	 */
	public static final int[] toIntArray(List<Integer> aIntegers) {
		// Each element is unboxed, so the list must hold no null entries; an empty list gives a
		// zero-length array.
		int[] mInts = new int[aIntegers.size()];
		int mInt = 0;
		for (int i : aIntegers) {
			mInts[mInt++] = i;
		}

		return mInts;
	}

	
	/**
	 * 功能：拷贝整型一维数组
	 */
	public static int[] toIntArray(int[] aSrcs) {
		// Both null and empty input return null rather than an empty array, so callers must
		// null-check.
		if (null == aSrcs || 0 == aSrcs.length) {
			return null;
		}

		int[] mDests = new int[aSrcs.length];
		System.arraycopy(aSrcs, 0, mDests, 0, aSrcs.length);

		return mDests;
	}
	/**
	 * 功能：安全读取JSON字段，json为null或无此字段时返回null
	 */
	public static Object getOpt(JSONObject json, String key) {
		// Each JSON accessor treats a null object like a missing key and returns its own fallback:
		// null, 0 or "".
		return json == null ? null : json.opt(key);
	}

	public static int getIntOrZero(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static String getString(JSONObject json, String key) {
		return json == null ? "" : json.optString(key, "");
	}

	/**
	 * 功能：读取Android系统属性(setprop)，未设置时返回""
	 */
	public static String getSystemProperty(String key) {
		// android.os.SystemProperties is not public SDK API, so it is reached by reflection; if
		// the class or method can't be found or the call fails, the result is "".
		try {
			Class<?> cls = Class.forName("android.os.SystemProperties");
			return normalize((String) cls.getMethod("get", String.class, String.class).invoke(null, key, ""));
		} catch (Exception mE) {
			return "";
		}
	}

	/**
	 * 功能：读取assets下的文本文件
	 */
	public static String readAsset(Context context, String name, String charset) throws Exception {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are gathered first and decoded once, so a multi-byte character split across
			// two 4096-byte reads still decodes correctly.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}

	/** 屏幕高度(dp) */
	public static int getScreenHeightDp(Activity activity) {
		return px2dip(activity, activity.getResources().getDisplayMetrics().heightPixels);
	}
}
