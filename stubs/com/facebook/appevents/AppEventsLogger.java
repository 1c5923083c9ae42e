/*
 * Stand-in for the Facebook SDK's AppEventsLogger in this project: it sends nothing anywhere, it
 * records each app event, name and parameters, on standard output and to Logcat (tag
 * "AppEventsLogger").
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        String line = eventName + (parameters == null ? "" : " " + parameters);
        System.out.println("AppEventsLogger: " + line);
        Log.i("AppEventsLogger", line);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        // Here the amount joins the event name; the real logger sends it as the event's value.
        logEvent("fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
