package com.pribenia.IdleRocket;

import android.os.Looper;

import com.synodex.sdk.ads.FYAdSDK;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its host starts it, with the backend stand-in serving a config: singletons of the
 * previous test are dropped first, since Robolectric keeps classes loaded between tests.
 */
public class TestApp {
    /** What the game receives when an ad of a type and platform is shown, and when it closes. */
    public static final String IMPRESSION = "receivedAdMsg({\"msgType\":2,\"adType\":%d,\"adPlatform\":%d,\"adPlayStatus\":1})";
    /**
     * This has the same shape as IMPRESSION but with adPlayStatus 0; adPlatform is -1 when a show
     * is refused and no ad played.
     */
    public static final String CLOSE = "receivedAdMsg({\"msgType\":2,\"adType\":%d,\"adPlatform\":%d,\"adPlayStatus\":0})";
    /**
     * For each class, static fields of the class's own type are set to null so that its
     * getInstance builds a fresh object.
     */
    static final String[] SINGLETONS = {"com.synodex.sdk.ads.FYAdSDK", "com.synodex.sdk.ads.ConsentManager",
            "com.synodex.sdk.ads.util.PolicyManager", "com.synodex.sdk.ads.model.AppInfo",
            "com.google.ads.consent.ConsentInformation", "com.synodex.sdk.ads.AppLovinAdManager",
            "com.synodex.sdk.ads.AdMobManager", "com.synodex.sdk.ads.AdxManager",
            "com.synodex.sdk.ads.FacebookAdsManager", "com.synodex.sdk.ads.UnityAdsManager",
            "com.synodex.sdk.ads.VungleManager", "com.synodex.sdk.ads.IronSourceManager",
            "com.synodex.sdk.ads.MoPubManager", "com.synodex.sdk.ads.TtSdkManager", "com.applovin.sdk.AppLovinSdk"};
    /** Ad network stand-ins that, like their SDKs, are initialised once a process. */
    static final String[] NETWORKS = {"com.google.android.gms.ads.MobileAds", "com.facebook.ads.AudienceNetworkAds",
            "com.unity3d.ads.UnityAds", "com.applovin.sdk.AppLovinSdk"};
    public BackendServer backend;
    public ActivityController<MainActivity> controller;

    /** The config that the backend stand-in ships. */
    public static JSONObject config() throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/config.json").toPath()), StandardCharsets.UTF_8));
    }

    /** The shipped config with the given ad order (null keeps a type's order) and no delayed type. */
    public static JSONObject config(int[] banner, int[] interstitial, int[] reward) throws Exception {
        JSONObject config = config();
        // All zeros delays no type; a test can overwrite this after the call, as the
        // unlockOverLevel test does.
        config.put("delayInit", new JSONObject("{\"0\":0,\"1\":0,\"2\":0}"));
        JSONObject order = config.getJSONObject("adParams").getJSONObject("adSequeue");
        // Index 0 is banner, 1 interstitial and 2 reward, matching the keys of adSequeue.
        int[][] types = {banner, interstitial, reward};
        for (int i = 0; i < types.length; i++) {
            if (types[i] != null) {
                order.put(String.valueOf(i), new org.json.JSONArray(types[i]));
            }
        }
        return config;
    }

    public static TestApp launch(JSONObject config) throws Exception {
        TestApp app = new TestApp();
        // The backend must be running and its URL set before setup(), because launching the
        // activity fetches the config.
        app.startBackend(config);
        app.controller = Robolectric.buildActivity(MainActivity.class).setup();
        return app;
    }

    void startBackend(JSONObject config) throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only fields whose type is the class itself are reset; other statics keep their
                // values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (String name : NETWORKS) {
            // Each listed class must have a static field named "initialized", or this throws
            // NoSuchFieldException.
            setStatic(Class.forName(name), "initialized", false);
        }
        for (String flag : new String[]{"bannerInitReady", "interstitialInitReady", "rewardInitReady"}) {
            setStatic(FYAdSDK.class, flag, false);
        }
        for (String platform : new String[]{"bannerPlatform", "interstitialPlatform", "rewardPlatform"}) {
            // -1 stands for no platform, the value CLOSE reports when nothing was shown.
            setStatic(FYAdSDK.class, platform, -1);
        }
        File file = File.createTempFile("config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        backend = new BackendServer(file);
        // Port 0 lets the system pick a free port; the returned URL reaches the SDK through this
        // system property.
        ShadowSystemProperties.override("fy.backend.url", backend.start(0));
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public MainActivity activity() {
        return controller.get();
    }

    public void stop() {
        // shutdownNow stops the SDK's recurring jobs so they cannot run on into the next test.
        FYAdSDK.getInstance().scheduler.shutdownNow();
        backend.stop();
    }

    /** Runs the main looper, while the SDK's threads go on, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The wait is capped at 15 s. Each round sleeps 20 ms of real time for the SDK threads,
        // then moves the main looper clock forward 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits until the SDK has applied the backend's config and loaded an ad of each ready type. */
    public void awaitAds() throws Exception {
        final FYAdSDK sdk = FYAdSDK.getInstance();
        // initDone is set before applyConfig runs: the check jobs start after it.
        waitUntil(() -> !logs("[sdkLogic|com.synodex.sdk.ads.FYAdSDK|scheduleCheckJobs]").isEmpty()
                && (sdk.getBannerPlatforms().length == 0 || sdk.isLoadedBanner())
                && (sdk.getInterstitialPlatforms().length == 0 || sdk.isLoadedInterstitial())
                && (sdk.getRewardPlatforms().length == 0 || sdk.isLoadedReawrdVideo()));
    }

    /** What reached the game, as "method(message)", from the Unity stand-in. */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Every Unity log item is expected to start with "GameController."; a shorter message
            // throws here.
            messages.add(item.msg.substring("GameController.".length()));
        }
        return messages;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Whether one report that reached the backend holds all the parts. */
    public boolean reported(String... parts) {
        // Server threads add to reports, so reads hold the same lock.
        synchronized (backend.reports) {
            for (String report : backend.reports) {
                boolean all = true;
                for (String part : parts) {
                    // A match needs every part in one report; parts spread over several reports do
                    // not count.
                    all &= report.contains(part);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }
}
