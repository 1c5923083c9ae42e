package com.synodex.sdk.ads.util;

import android.app.Activity;

import com.synodex.sdk.ads.AdLog;
import com.synodex.sdk.ads.FYAdSDK;
import com.synodex.sdk.ads.model.AppInfo;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * 应用初始化: asks the backend for the ad config and hands it to FYAdSDK.saveServerConfig, which
 * applyConfig reads when the ad SDKs are initialised. Without an answer of status 1 and
 * "adConfig" it asks again 5 minutes later.
 */
public class AppStarter {

	/**
	 * AdTracker.request does its network I/O on the calling thread, so this must not run on the
	 * Android main thread.
	 */
	public static void start(final Activity activity) {
		// The config is stored under the version code, which AppInfo reads from the activity.
		AppInfo.getInstance().init();
		try {
			JSONObject request = new JSONObject();
			// 2 asks for the server config. Event logs use 1.
			request.put("requestId", 2);// 获取服务器配置
			request.put("deviceInfo", AppInfo.getInstance().build());
			JSONObject recv = AdTracker.request(request.toString());
			if (recv != null && recv.optInt("status") == 1 && recv.has("adConfig")) {
				FYAdSDK.getInstance().saveServerConfig(recv.getJSONObject("adConfig").toString(), false);
				AdLog.d("AppStarter", "get server config success then end");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Retries every 5 minutes with no limit until a config arrives, keeping the activity
		// referenced.
		FYAdSDK.getInstance().scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				start(activity);
			}
		}, 5, TimeUnit.MINUTES);
	}
}
