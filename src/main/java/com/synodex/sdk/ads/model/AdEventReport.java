package com.synodex.sdk.ads.model;

import org.json.JSONObject;

/**
 * One ad event for the backend: which platform, type and place, and which step (request, loaded,
 * shown, clicked, completed, no fill, over the request limit, expired) it reports.
 */
public class AdEventReport {
	/**
	 * All fields default to 0, so any field a report leaves unset is sent as 0.
	 */
	public int platform, adPlatform, adType, adPlace, placeId, index, adIndex;
	/**
	 * Step flags: each report sets one of them to 1.
	 */
	public int request, loaded, shown, clicked, completed, noFill, overLimit, expired;

	public JSONObject build() {
		JSONObject object = new JSONObject();
		try {
			object.put("platform", platform);
			object.put("adPlatform", adPlatform);
			object.put("adType", adType);
			object.put("adPlace", adPlace);
			object.put("placeId", placeId);
			object.put("index", index);
			object.put("adIndex", adIndex);
			object.put("request", request);
			object.put("loaded", loaded);
			object.put("shown", shown);
			object.put("clicked", clicked);
			object.put("completed", completed);
			object.put("noFill", noFill);
			object.put("overLimit", overLimit);
			object.put("expired", expired);
			// Whole seconds. For example, 1700000000123 ms becomes 1700000000.
			object.put("localTime", System.currentTimeMillis() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
