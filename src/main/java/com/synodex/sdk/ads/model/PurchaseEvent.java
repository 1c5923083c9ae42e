/*
 * Holds one purchase and builds the JSON that AdTracker.report sends under the "purchase" key; if
 * a put throws, the exception is printed and the fields put before it are kept.
 */
package com.synodex.sdk.ads.model;

import org.json.JSONObject;

/**
 * A purchase that the game reports through FYAdSDK.eventLog.
 */
public class PurchaseEvent {
	public int eventType;
	public double buyMoney;
	public String buyProductName;
	public int success;

	public JSONObject build() {
		JSONObject object = new JSONObject();
		try {
			object.put("eventType", eventType);
			object.put("buyMoney", buyMoney);
			object.put("buyProductName", buyProductName);
			object.put("success", success);
			object.put("localTime", System.currentTimeMillis() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
}
