package com.synodex.sdk.ads.util;

import com.synodex.sdk.ads.AdLog;
import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.model.AppInfo;
import com.synodex.sdk.ads.model.PurchaseEvent;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends the SDK's reports to the backend. Each report goes, with AppInfo, into a queue whose one
 * thread posts it off the main thread; a failed post is tried again 1.5s later, up to 10 times.
 */
public class AdTracker {
	/** 后台地址，Android系统属性，如 setprop fy.backend.url http://host:port */
	public static final String BACKEND_PROPERTY = "fy.backend.url";
	static final int MAX_RETRY = 10;
	/**
	 * One thread, so posts go out one at a time in scheduled order, and a retry waits behind posts
	 * already queued.
	 */
	static ScheduledExecutorService queue = Executors.newSingleThreadScheduledExecutor();

	public static void report(AdEventReport event) {
		send("adlog", event.build());
	}

	public static void report(PurchaseEvent event) {
		send("purchase", event.build());
	}

	/** 应用激活 */
	public static void reportInit() {
		JSONObject init = new JSONObject();
		try {
			init.put("init", 1);
			init.put("localTime", System.currentTimeMillis() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		send("init", init);
	}

	static void send(String name, JSONObject data) {
		try {
			JSONObject request = new JSONObject();
			// 1 marks an event log. AppStarter uses 2 for the config request.
			request.put("requestId", 1);// 正常日志记录
			request.put(name, data);
			// Device info is built on the caller's thread at send time, not when the post runs.
			request.put("deviceInfo", AppInfo.getInstance().build());
			post(request.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void post(final String body, final int retry) {
		queue.schedule(new Runnable() {
			@Override
			public void run() {
				// 失败重传机制 10次
				if (request(body) == null && retry < MAX_RETRY) {
					// The first try plus up to 10 retries gives at most 11 requests per body.
					post(body, retry + 1);
				}
			}
		}, retry == 0 ? 0 : 1500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Posts one JSON request to the backend and returns its JSON answer, or null when no backend
	 * is set or the request fails.
	 */
	public static JSONObject request(String body) {
		// With the property unset, every try returns null, so each body is still tried all 11
		// times.
		String url = AdUtils.getSystemProperty(BACKEND_PROPERTY);
		if (AdUtils.isEmpty(url)) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			// "\\A" makes the whole stream one token. An empty body throws, which is caught, and
			// null is returned.
			String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			// An answer that is not JSON also returns null and so triggers a retry.
			return new JSONObject(answer);
		} catch (Exception e) {
			AdLog.d("AdTracker", "request failed " + e);
			return null;
		}
	}
}
