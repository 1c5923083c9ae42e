/*
 * Hosts the Unity game and bridges it to an ad SDK and to the Facebook, Firebase and AppsFlyer
 * analytics libraries. Public methods take JSON strings that name an ad type by its enum ordinal.
 * Results and ad events go back through SendMessage2u3d to the GameController object, mostly as
 * receivedAdMsg JSON. The listener given to the ad SDK turns its callbacks into those messages and
 * counts rewarded-video impressions. Lifecycle hooks pass pause and resume on to the ad SDK, store
 * the time the game left the foreground, and detect launches that came from a notification.
 */
package com.pribenia.IdleRocket;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.synodex.sdk.ads.FYAdSDK;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and read by showToast and by the AppsFlyer calls, so those calls need
     * onCreate to have run first.
     */
    public static MainActivity activity;
    /**
     * Set true in onPause; it is static so it can be read without an activity instance.
     */
    public static boolean onPause = false;
    public static ScheduledExecutorService service = Executors.newScheduledThreadPool(1);


    AppEventsLogger appEventsLogger;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Counts rewarded-video impressions that came from a real platform; it goes back to 0 when it
     * reaches 6.
     */
    int viewAdTime = 0;

    String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Every reply to the game uses receivedAdMsg with msgType 0 for availability (hasAd), 1 for
     * reward and 2 for play status (adPlayStatus 1 on impression, 0 on close). adType is sent as
     * the enum ordinal, so the receiving side must use the same order as FYAdSDK.AdType.
     */
    FYAdSDK.AdsUtilsListener listener = new FYAdSDK.AdsUtilsListener() {

        @Override
        public void onLoaded(FYAdSDK.AdType adType, FYAdSDK.AdPlatform adPlatform) {
        }

        @Override
        public void onReward(FYAdSDK.AdType adType, FYAdSDK.AdPlatform adPlatform, int result) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgType", 1);
                jsonObject.put("adType", adType.ordinal());
                jsonObject.put("reward", result);
                SendMessage2u3d("receivedAdMsg", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(FYAdSDK.AdType adType, FYAdSDK.AdPlatform adPlatform) {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgType", 2);
                jsonObject.put("adType", adType.ordinal());
                jsonObject.put("adPlatform", adPlatform.getValue());
                jsonObject.put("adPlayStatus", 0);
                MainActivity.SendMessage2u3d("receivedAdMsg", jsonObject.toString());
                // A toast appears only in the SDK's test mode, and only when the close came from
                // the NOAD platform.
                if (adPlatform.getValue() == FYAdSDK.AdPlatform.NOAD.getValue() && FYAdSDK.TEST_MODE) {
                    showToast(adType + " no ad");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(FYAdSDK.AdType adType, FYAdSDK.AdPlatform adPlatform, String errorMsg) {
        }

        @Override
        public void onImpression(FYAdSDK.AdType adType, FYAdSDK.AdPlatform adPlatform) {
            try {


                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgType", 2);
                jsonObject.put("adType", adType.ordinal());
                jsonObject.put("adPlatform", adPlatform.getValue());
                jsonObject.put("adPlayStatus", 1);
                MainActivity.SendMessage2u3d("receivedAdMsg", jsonObject.toString());
                logAdImpressionEvent(adType.name(),adPlatform.name());
                // Impressions reported with the NOAD platform are not counted.
                if (adType == FYAdSDK.AdType.REWARDVIDEO && adPlatform != FYAdSDK.AdPlatform.NOAD) {
                    viewAdTime++;
                }
                // Checked on every impression. When the counter goes from 5 to 6, one viewAdOver6
                // event goes to Facebook and one to Firebase, and counting restarts from 0.
                if (viewAdTime >= 6) {
                    appEventsLogger.logEvent("viewAdOver6");
                    mFirebaseAnalytics.logEvent("ViewAdOver6",new Bundle());
                    viewAdTime = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdStatus(FYAdSDK.AdType adType, int hasAd, String entryPoint) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msgType", 0);
                jsonObject.put("adType", adType.ordinal());
                jsonObject.put("hasAd", hasAd);
                MainActivity.SendMessage2u3d("receivedAdMsg", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    int adPlace = 0;
    int reward = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Hands listener to the ad SDK, so ad callbacks from here on reach the game through
        // SendMessage2u3d.
        initAds();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        appEventsLogger = AppEventsLogger.newLogger(this);
        NotificationHelper.scheduleRepeatingElapsedNotificationEveryHour(this);
        NotificationHelper.enableBootReceiver(this);


        // AppsFlyer
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), AF_DEV_KEY);
        AppsFlyerLib.getInstance().trackEvent(activity, "AppOpen", null);
    }

    public void initAds() {
        FYAdSDK.getInstance().init(this, listener);
    }

    public void showAds(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int adType = jsonObject.getInt("adType");
            // adPlace is kept in a field and given to the SDK before any show call.
            adPlace = jsonObject.getInt("adPlace");
            FYAdSDK.getInstance().setAdPlace(adPlace);
            // adType is compared with enum ordinals. A value that matches none shows nothing, and
            // the values() lookup below then throws an index error, which the catch prints.
            if (adType == FYAdSDK.AdType.BANNER.ordinal()) {
                FYAdSDK.getInstance().showBannerAd();
            } else if (adType == FYAdSDK.AdType.INTERSTITIAL.ordinal()) {
                FYAdSDK.getInstance().showInterstitialAd();
            } else if (adType == FYAdSDK.AdType.REWARDVIDEO.ordinal()) {
                FYAdSDK.getInstance().showRewardeVideodAd();
            }

            // Logged as AdClick every time a show is requested, whether or not an ad was loaded.
            logAdClickEvent(FYAdSDK.AdType.values()[adType].name());
            Logger.d(this, "jsonStr " + jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void closeAds(String jsonStr) {
        try {
            Logger.d(this, "closeAds " + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            int adType = jsonObject.getInt("adType");
            // Only banners are closed here; other ad types are ignored.
            if (adType == FYAdSDK.AdType.BANNER.ordinal()) {
                FYAdSDK.getInstance().closeBannerAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void isLoaded(String jsonStr) {
        try {
            JSONObject request = new JSONObject(jsonStr);
            // Stays false for an ad type with no branch, so the reply then says hasAd 0.
            boolean isLoaded = false;
            int adType = request.getInt("adType");
            if (adType == FYAdSDK.AdType.BANNER.ordinal()) {
                isLoaded = FYAdSDK.getInstance().isLoadedBanner();
            } else if (adType == FYAdSDK.AdType.INTERSTITIAL.ordinal()) {
                isLoaded = FYAdSDK.getInstance().isLoadedInterstitial();
            } else if (adType == FYAdSDK.AdType.REWARDVIDEO.ordinal()) {
                isLoaded = FYAdSDK.getInstance().isLoadedReawrdVideo();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgType", 0);
            jsonObject.put("adType", adType);
            // Has the same msgType 0 shape as the listener's onAdStatus, so the game receives both
            // in one form.
            jsonObject.put("hasAd", isLoaded ? 1 : 0);
            MainActivity.SendMessage2u3d("receivedAdMsg", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed, since it sits outside the try.
        Logger.d(this, "jsonStr " + jsonStr);
    }

    public void logEvent(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing key makes getString, getInt or getDouble throw before anything is sent, so
            // an incomplete event is dropped whole by the catch.
            String type = jsonObject.getString("type");
            if ("purchase".equals(type)) {
                double price = jsonObject.getDouble("price");
                int status = jsonObject.getInt("status");
                // Only status 1 is reported, and price is sent as US dollars to all three
                // services, e.g. {"type":"purchase","price":0.99,"status":1}.
                if (status == 1) {
                    appEventsLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"));
                    Bundle bundle = new Bundle();
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
                    bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "USD");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);

                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put(AFInAppEventParameterName.REVENUE, BigDecimal.valueOf(price));
                    eventValues.put(AFInAppEventParameterName.CURRENCY, "USD");
                    AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValues);
                }
            } else if ("level".equals(type)) {
                String level = jsonObject.getString("level");
                Bundle bundle = new Bundle();
                bundle.putString("fb_level", level);
                appEventsLogger.logEvent("fb_mobile_level_achieved", bundle);

                // The same Bundle is cleared and refilled with the level before going to Firebase.
                bundle.clear();
                bundle.putString("fb_level", level);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);

                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put(AFInAppEventParameterName.LEVEL, level);
                AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.LEVEL_ACHIEVED, eventValues);
            } else if ("level_zs".equals(type)) {
                appEventsLogger.logEvent("levelUp31");
            } else if ("trutorial".equals(type)) {
                int success = jsonObject.getInt("success");
                Bundle bundle = new Bundle();
                bundle.putInt("fb_success",success);
                appEventsLogger.logEvent("fb_mobile_tutorial_completion",bundle);

                bundle.clear();
                bundle.putInt(FirebaseAnalytics.Param.SUCCESS, success);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);

                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put(AFInAppEventParameterName.SUCCESS, success);
                AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.TUTORIAL_COMPLETE, eventValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the SDK's test-mode flag, then the current availability of all three ad types, then
     * the current time at a fixed GMT+8 offset.
     */
    public void IsReay() {
        SendMessage2u3d("OpenDeBug", FYAdSDK.TEST_MODE ? "1" : "0");
        // Builds a request of the form {"adType":<ordinal>} for each type and reuses isLoaded, so
        // each answer reaches the game as its own receivedAdMsg.
        isLoaded("{\"adType\":" + FYAdSDK.AdType.BANNER.ordinal() + "}");
        isLoaded("{\"adType\":" + FYAdSDK.AdType.INTERSTITIAL.ordinal() + "}");
        isLoaded("{\"adType\":" + FYAdSDK.AdType.REWARDVIDEO.ordinal() + "}");

        // The pattern gives month/day/year and then a 12-hour clock with an AM/PM marker;
        // Locale.ENGLISH keeps the marker in English on any device.
        SimpleDateFormat formatter = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.ENGLISH);
        // Uses a fixed offset, so the time sent does not depend on the device's own time zone.
        TimeZone china = TimeZone.getTimeZone("GMT+8:00");
        Calendar china_cal = Calendar.getInstance(china);
        formatter.setTimeZone(china);
        SendMessage2u3d("GetBeiJingTime", formatter.format(china_cal.getTime()));
    }


    public void unlockOverLevel(String levelStr) {
        Logger.d(this, "unlockOverLevel");
        FYAdSDK.getInstance().adInitCtrl(FYAdSDK.AdType.INTERSTITIAL, true);
    }

    public void logAdClickEvent(String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", adType);
        appEventsLogger.logEvent("AdClick", bundle);
        mFirebaseAnalytics.logEvent("AdClick", bundle);
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.PARAM_1, adType);
        AppsFlyerLib.getInstance().trackEvent(activity, "AdClick",eventValues);
    }

    public void logAdImpressionEvent(String adType,String adPlatform) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", adType);
        appEventsLogger.logEvent("AdImpression", bundle);
        mFirebaseAnalytics.logEvent("AdImpression", bundle);
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(AFInAppEventParameterName.PARAM_1, adType);
        eventValues.put(AFInAppEventParameterName.PARAM_2, adPlatform);
        // AppsFlyer gets a separate event name per platform (AdImpression_ plus the platform
        // name), while Facebook and Firebase get a single AdImpression event carrying only
        // ad_type.
        AppsFlyerLib.getInstance().trackEvent(activity, "AdImpression_" + adPlatform,eventValues);
    }

    public static void SendMessage2u3d(String methodName, String jsonStr) {
        Log.d("test", "SendMessage2u3d " + methodName + " " + jsonStr);
        // Delivered to the Unity GameObject named GameController, calling its method named
        // methodName with jsonStr as the argument.
        UnityPlayer.UnitySendMessage("GameController", methodName, jsonStr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FYAdSDK.getInstance().onPause(this);
        // Stores the moment the game left the foreground under offlineTime in game_data.
        SharedPreferencesUtils.setLong(this,"game_data","offlineTime",System.currentTimeMillis());
        onPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FYAdSDK.getInstance().onResume(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Launches from a notification carry from=notify, as set in
                // AlarmReceiver.sendNotify.
                if ("notify".equals(bundle.getString("from"))) {
                    GameAnalytics.addDesignEventWithEventId("notify_click");
                    Logger.d(this,"into from notify");
                    // Removed so that a later resume with the same intent does not count the click
                    // again.
                    intent.removeExtra("from");
                }
            }
        }
    }

    public void showToast(final String msg) {
        // Toasts are created on the UI thread, so the work is posted there, using the static
        // activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A notification tap can deliver its intent here, to the running activity; onResume then reads
     * that intent through getIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 必须写，保存到Activity中，否则通过getIntent获取的还是原Intent
        setIntent(intent);
    }
}
