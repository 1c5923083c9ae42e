/*
 * Thin wrapper over Android SharedPreferences in which key names the preferences file and attr the
 * entry inside it, opened in private mode on every call with no cached instance. Reads return
 * defaults (false, "", 0) when the entry is absent, so exists is the way to tell a stored default
 * from a missing entry. Writes and delete go through commit, which saves synchronously before
 * returning. KEY_GAME_INFO and KEY_CONFIG are file names meant for the key argument.
 */
package com.synodex.sdk.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

/**
 * 功能：附加工具SP存取类
 */
public class PrefsStore {

	/** 游戏信息 */
	public static final String KEY_GAME_INFO = "game_info";
	/** 配置信息 */
	public static final String KEY_CONFIG = "config";
	
	
	public static boolean getBoolean(Context context, String key,
			String attr) {
		// A missing attr reads as false, so absence and a stored false look the same.
		return context.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(attr, false);

	}

	public static String getString(Context context, String key,
			String attr) {
		return context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(attr, "");

	}
	
	public static int getInt(Context context, String key,
			String attr) {
		return context.getSharedPreferences(key, Context.MODE_PRIVATE).getInt(attr, 0);

	}
	
	public static long getLong(Context context, String key,
			String attr) {
		return context.getSharedPreferences(key, Context.MODE_PRIVATE).getLong(attr, 0);

	}

	public static void putBoolean(Context context, String key,
			String attr, boolean value) {
		context.getSharedPreferences(key, Context.MODE_PRIVATE).edit()
				.putBoolean(attr, value).commit();
	}
	
	public static void putInt(Context context, String key,
			String attr, int value) {
		context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putInt(attr, value)
				.commit();
	}
	
	public static void putLong(Context context, String key,
			String attr, long value) {
		context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putLong(attr, value)
				.commit();
	}

	public static void putString(Context context, String key,
			String attr, String value) {
		// Null or empty values are ignored and leave any earlier value in place, so clearing an
		// entry needs delete.
		if (TextUtils.isEmpty(value))
			return;
		context.getSharedPreferences(key, Context.MODE_PRIVATE).edit()
				.putString(attr, value).commit();
	}

	// Shared Preferences 查询某个字段
		public static boolean exists(Context mContext, String key, String attr) {
			boolean mBoolean = false;
			try {
				SharedPreferences mSPrefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
				// contains reports true even when the stored value equals a getter's default,
				// which the getters alone can't show.
				mBoolean = mSPrefs.contains(attr);
			} catch (Exception mE) {
				mE.printStackTrace();
			}
			return mBoolean;
		}
	
		// Shared Preferences 删除某个字段
		public static void delete(Context mContext, String key, String attr) {
			try {
				SharedPreferences mSPrefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
				mSPrefs.edit().remove(attr).commit();
			} catch (Exception mE) {
				mE.printStackTrace();
			}
		}
		
		public static Map<String, String> getAllString(Context mContext, String key) {
			Map<String, String> datas = null; 
			try {
				SharedPreferences mSPrefs = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
				// The cast is unchecked: entries written by putInt, putLong or putBoolean into the
				// same file still come back as Integer, Long or Boolean objects, and a failure
				// here returns null rather than a map.
				datas = (Map<String, String>) mSPrefs.getAll();
			} catch (Exception mE) {
				mE.printStackTrace();
			}
			return datas;
		}
}
