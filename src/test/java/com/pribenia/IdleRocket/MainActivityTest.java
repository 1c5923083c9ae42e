/*
 * Robolectric tests of MainActivity, the bridge the Unity game calls, each launched through
 * TestApp against a local backend serving the shipped or an edited ad config. They cover launch
 * setup, the config the SDK applies and stores, showing, closing and querying ads, analytics
 * events, the ready handshake, the delayed interstitial and pause with resume. Messages to the
 * game are read from the Unity log, SDK and analytics calls from tagged log lines.
 */
package com.pribenia.IdleRocket;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.synodex.sdk.ads.FYAdSDK;
import com.synodex.sdk.ads.util.PrefsStore;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the Unity bridge, MainActivity, through the SDK and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by each test so tearDown can stop what that launch started.
     */
    TestApp app;

    @After
    public void tearDown() {
        // Shuts down FYAdSDK's scheduler, where AppStarter reschedules itself, and the backend
        // before the next test launches its own.
        app.stop();
    }

    TestApp launchWithAds() throws Exception {
        // One platform per type (17 banner, 18 interstitial, 19 reward) and no delayed type, so
        // every type has loaded when awaitAds returns.
        app = TestApp.launch(TestApp.config(new int[]{17}, new int[]{18}, new int[]{19}));
        app.awaitAds();
        return app;
    }

    /**
     * Throws on an empty list.
     */
    static String last(java.util.List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    /**
     * Runs main-looper work queued by the bridge calls before a test asserts on views or messages.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchAppliesTheBackendConfigAndSchedulesTheHourlyAlarm() throws Exception {
        // The shipped config keeps its own delayed types, so interstitials stay unstarted here.
        app = TestApp.launch(TestApp.config());
        MainActivity activity = app.activity();
        assertTrue(activity.getApplication() instanceof MyApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // Launch must leave an hourly ELAPSED_REALTIME alarm firing AlarmReceiver with
        // alarmNotify, and BootReceiver enabled.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("alarmNotify", alarmIntent.getAction());
        assertEquals(AlarmReceiver.class.getName(), alarmIntent.getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, BootReceiver.class)));
        assertTrue(TestApp.logs("AppsFlyer").contains("AppOpen"));

        app.awaitAds();
        FYAdSDK sdk = FYAdSDK.getInstance();
        // Orders come as the shipped config lists them, since this launch does not edit adSequeue.
        assertArrayEquals(new int[]{1, 13, 17}, sdk.getBannerPlatforms());
        assertArrayEquals(new int[]{14, 8, 19}, sdk.getRewardPlatforms());
        assertEquals(0, sdk.getInterstitialPlatforms().length); // delayed until unlockOverLevel
        // The config the backend served is stored verbatim under key ad_v2_1 of the "config"
        // prefs.
        assertEquals(TestApp.config().toString(), PrefsStore.getString(activity, "config", "ad_v2_1"));
        // applyConfig's log must show request limits of 50 for the two AdMob types and the show
        // intervals taken from the config.
        assertTrue(TestApp.logs("[sdkLogic|com.synodex.sdk.ads.FYAdSDK|applyConfig]").containsAll(Arrays.asList(
                "广告请求次数上限 ADMOB_INTERSTITIAL: 50 ADMOB_REWARDVIDEO: 50 ", "广告展示间隔 Banner 0 插屏 30000 激励视频 0 fb激励视频 15")));
        assertTrue(TestApp.logs("[sdkLogic|com.synodex.sdk.ads.FYAdSDK|adInitCtrl]").contains("到达条件后才初始化的广告类型 INTERSTITIAL"));
    }

    @Test
    public void showAdsShowsEachTypeAndTellsTheGame() throws Exception {
        launchWithAds();
        MainActivity activity = app.activity();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Banner: a second child joins the UnityPlayer in the content view and the game hears an
        // impression from platform 17.
        activity.showAds("{\"adType\":0,\"adPlace\":1}");
        idle();
        assertEquals(2, content.getChildCount());
        assertTrue(TestApp.unity().contains(String.format(TestApp.IMPRESSION, 0, 17)));

        // Interstitial: impression then close, both for platform 18.
        activity.showAds("{\"adType\":1,\"adPlace\":2}");
        idle();
        assertTrue(TestApp.unity().containsAll(Arrays.asList(String.format(TestApp.IMPRESSION, 1, 18), String.format(TestApp.CLOSE, 1, 18))));

        // Reward: impression, a reward message with reward 1, close, and an AppsFlyer AdClick for
        // REWARDVIDEO.
        activity.showAds("{\"adType\":2,\"adPlace\":3}");
        idle();
        assertTrue(TestApp.unity().containsAll(Arrays.asList(String.format(TestApp.IMPRESSION, 2, 19),
                "receivedAdMsg({\"msgType\":1,\"adType\":2,\"reward\":1})", String.format(TestApp.CLOSE, 2, 19))));
        assertTrue(TestApp.logs("AppsFlyer").contains("AdClick {af_param_1=REWARDVIDEO}"));
    }

    @Test
    public void closeAdsRemovesTheBanner() throws Exception {
        launchWithAds();
        MainActivity activity = app.activity();
        ViewGroup content = activity.findViewById(android.R.id.content);
        activity.showAds("{\"adType\":0,\"adPlace\":1}");
        idle();
        // Closing the banner leaves only the UnityPlayer and tells the game the banner closed.
        activity.closeAds("{\"adType\":0}");
        idle();
        assertEquals(1, content.getChildCount());
        assertTrue(TestApp.unity().contains(String.format(TestApp.CLOSE, 0, 17)));
    }

    @Test
    public void isLoadedAnswersWhetherAnAdIsReady() throws Exception {
        // Launched without awaitAds, so the first query runs before a reward ad has loaded and
        // reports hasAd 0.
        app = TestApp.launch(TestApp.config(new int[]{17}, new int[]{18}, new int[]{19}));
        app.activity().isLoaded("{\"adType\":2}");
        assertEquals("receivedAdMsg({\"msgType\":0,\"adType\":2,\"hasAd\":0})", last(TestApp.unity()));
        app.awaitAds();
        app.activity().isLoaded("{\"adType\":2}");
        assertEquals("receivedAdMsg({\"msgType\":0,\"adType\":2,\"hasAd\":1})", last(TestApp.unity()));
    }

    @Test
    public void logEventSendsEachTypeToTheAnalytics() throws Exception {
        app = TestApp.launch(TestApp.config());
        MainActivity activity = app.activity();
        // The status-0 purchase reaches neither AppEventsLogger nor FirebaseAnalytics, and
        // level_zs reaches AppEventsLogger as levelUp31 but not FirebaseAnalytics.
        activity.logEvent("{\"type\":\"purchase\",\"price\":1.99,\"status\":1}");
        activity.logEvent("{\"type\":\"purchase\",\"price\":5,\"status\":0}");
        activity.logEvent("{\"type\":\"level\",\"level\":\"7\"}");
        activity.logEvent("{\"type\":\"level_zs\"}");
        activity.logEvent("{\"type\":\"trutorial\",\"success\":1}");
        assertEquals(Arrays.asList("fb_mobile_purchase 1.99 USD", "fb_mobile_level_achieved Bundle[{fb_level=7}]",
                "levelUp31", "fb_mobile_tutorial_completion Bundle[{fb_success=1}]"), TestApp.logs("AppEventsLogger"));
        assertEquals(Arrays.asList("earn_virtual_currency Bundle[{virtual_currency_name=USD, value=1.99}]",
                "level_up Bundle[{fb_level=7}]", "tutorial_complete Bundle[{success=1}]"), TestApp.logs("FirebaseAnalytics"));
        assertTrue(TestApp.logs("AppsFlyer").containsAll(Arrays.asList("af_purchase {af_currency=USD, af_revenue=1.99}",
                "af_level_achieved {af_level=7}", "af_tutorial_completion {af_success=1}")));
    }

    @Test
    public void isReayTellsTheGameItsStateAndBeijingTime() throws Exception {
        app = TestApp.launch(TestApp.config());
        // Replies in order: OpenDeBug(0), the banner's hasAd, an unchecked entry, the reward's
        // hasAd, then the time as slash-separated date numbers, a two-digit clock and AM or PM.
        app.activity().IsReay();
        java.util.List<String> unity = TestApp.unity();
        assertEquals("OpenDeBug(0)", unity.get(0));
        assertEquals("receivedAdMsg({\"msgType\":0,\"adType\":0,\"hasAd\":0})", unity.get(1));
        assertEquals("receivedAdMsg({\"msgType\":0,\"adType\":2,\"hasAd\":0})", unity.get(3));
        assertTrue(unity.get(4).matches("GetBeiJingTime\\(\\d{1,2}/\\d{1,2}/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M\\)"));
    }

    @Test
    public void unlockOverLevelStartsTheDelayedInterstitials() throws Exception {
        // Banner and reward keep the shipped order; this delayInit marks type 1, the interstitial,
        // as delayed, replacing the zeros config() set.
        JSONObject config = TestApp.config(null, new int[]{18}, null);
        config.put("delayInit", new JSONObject("{\"0\":0,\"1\":1,\"2\":0}"));
        app = TestApp.launch(config);
        app.awaitAds();
        FYAdSDK sdk = FYAdSDK.getInstance();
        assertFalse(sdk.isLoadedInterstitial());
        // The level unlock starts interstitial loading, which waitUntil polls for up to 15
        // seconds.
        app.activity().unlockOverLevel("3");
        TestApp.waitUntil(sdk::isLoadedInterstitial);
    }

    @Test
    public void pauseStoresTheOfflineTimeAndResumeFromTheNotificationIsLogged() throws Exception {
        app = TestApp.launch(TestApp.config(null, new int[]{26}, null));
        app.awaitAds();
        MainActivity activity = app.activity();
        long before = System.currentTimeMillis();
        // Pausing stores the offline time in milliseconds under game_data/offlineTime, no earlier
        // than the moment taken just before, and marks both the activity and the SDK paused.
        app.controller.pause();
        assertTrue(MainActivity.onPause);
        assertTrue(SharedPreferencesUtils.getLong(activity, "game_data", "offlineTime") >= before);
        assertTrue(FYAdSDK.getInstance().paused);
        // Coming back through an intent with from=notify clears the SDK's pause, logs notify_click
        // and passes exactly one pause and one resume to IronSource.
        app.controller.newIntent(new Intent(activity, MainActivity.class).putExtra("from", "notify")).resume();
        assertFalse(FYAdSDK.getInstance().paused);
        assertTrue(TestApp.logs("GameAnalytics").contains("notify_click"));
        assertEquals(Arrays.asList("onPause MainActivity", "onResume MainActivity"), TestApp.logs("IronSource"));
    }
}
