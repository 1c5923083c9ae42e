package com.synodex.sdk.ads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.google.ads.consent.ConsentStatus;
import com.pribenia.IdleRocket.MainActivity;
import com.pribenia.IdleRocket.TestApp;
import com.synodex.sdk.ads.util.PolicyManager;
import com.synodex.sdk.ads.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's consent, policy and backend jobs, and the rules its ad jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FYAdSDKTest {
    /**
     * Set by each test's launch and stopped in tearDown, so a test that fails before launching
     * leaves it null.
     */
    TestApp app;

    @After
    public void tearDown() {
        MobileAds.failLoads = false;
        app.stop();
    }

    static void idle() {
        // Runs every task already due on the main looper: dialog clicks, consent callbacks and ad
        // callbacks posted there happen only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePolicyDialogIsShownOnceAndTheConsentFormChoiceIsKept() throws Exception {
        app = TestApp.launch(TestApp.config());
        MainActivity activity = app.activity();
        // Before any choice is made the consent status is UNKNOWN, and the policy dialog shown at
        // launch is the latest one.
        assertEquals(ConsentStatus.UNKNOWN, ConsentManager.getInstance().getConsentStatus());
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(policy).getMessage().toString().contains("https://docs.example/privacy-policy"));
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the policy is remembered, so a second showPolicy call shows no dialog and the
        // count of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        PolicyManager.getInstance().showPolicy();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        FYAdSDK.getInstance().showConsent(true);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The ad-free option leaves the status UNKNOWN: nothing is kept, so the form can come again.
        assertEquals("", PrefsStore.getString(activity, "config", "consentStatus"));
        FYAdSDK.getInstance().showConsent(true);
        idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the non-personalised choice, which is stored as a string under
        // the "config" preferences.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("NON_PERSONALIZED", PrefsStore.getString(activity, "config", "consentStatus"));

        // Dropping the singleton makes getInstance build a new ConsentManager, so the status below
        // can only come from the stored choice and not from the old object's memory.
        ConsentManager.instance = null;
        ConsentManager.getInstance().requestConsent(FYAdSDK.admobAppId);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentManager.getInstance().getConsentStatus());
    }

    @Test
    public void reportsAndPurchasesReachTheBackendAndAFailedPostIsRetried() throws Exception {
        // The three arrays are the banner, interstitial and reward waterfalls, here AppLovin's 17,
        // 18 and 19.
        app = TestApp.launch(TestApp.config(new int[]{17}, new int[]{18}, new int[]{19}));
        app.awaitAds();
        // Both an init report and a loaded report for reward platform 19 must reach the backend
        // before the purchase is sent.
        TestApp.waitUntil(() -> app.reported("\"init\":{\"init\":1") && app.reported("\"adPlatform\":19", "\"loaded\":1"));
        // eventType 1 is reported as a purchase, and the backend receives it with success 1 added.
        FYAdSDK.getInstance().eventLog("{\"eventType\":1,\"buyMoney\":0.99,\"buyProductName\":\"gems\"}");
        TestApp.waitUntil(() -> app.reported("\"purchase\":{\"eventType\":1,\"buyMoney\":0.99,\"buyProductName\":\"gems\",\"success\":1"));

        // The restarted server below needs the config in a file to answer the config request.
        File config = File.createTempFile("config", ".json");
        Files.write(config.toPath(), TestApp.config().toString().getBytes(StandardCharsets.UTF_8));
        app.backend.stop();
        int port = Integer.parseInt(app.backend.start(0).replaceAll(".*:(\\d+)/", "$1"));
        app.backend.stop();
        // The SDK now posts to a port with no server, so the next report fails.
        org.robolectric.shadows.ShadowSystemProperties.override("fy.backend.url", "http://127.0.0.1:" + port + "/");
        FYAdSDK.getInstance().eventLog("{\"eventType\":1,\"buyMoney\":2.5,\"buyProductName\":\"late\"}");
        // Gives the failed post time to happen before the server comes back.
        Thread.sleep(500);
        BackendServer restarted = new BackendServer(config);
        restarted.start(port);
        // The new server replaces the old one so app.reported reads the reports it collects.
        app.backend = restarted;
        // The "late" purchase can only arrive through a retry, since its first post found no
        // server.
        TestApp.waitUntil(() -> app.reported("\"buyProductName\":\"late\""));
    }

    @Test
    public void aFailedLoadMovesTheWaterfallToTheNextPlatform() throws Exception {
        // Every AdMob load fails, so interstitial platform 3 (AdMob) never loads and the waterfall
        // [3, 18] must go on to AppLovin's 18.
        MobileAds.failLoads = true;
        app = TestApp.launch(TestApp.config(null, new int[]{3, 18}, null));
        TestApp.waitUntil(() -> FYAdSDK.getInstance().hasLoadedInterstitial(18));
        assertFalse(FYAdSDK.getInstance().hasLoadedInterstitial(3));
        app.activity().showAds("{\"adType\":1,\"adPlace\":2}");
        idle();
        // The impression message Unity receives names ad type 1 and platform 18, the one that
        // loaded.
        assertTrue(TestApp.unity().contains(String.format(TestApp.IMPRESSION, 1, 18)));
    }

    @Test
    public void clicksUpToTheLimitDisableTheAdMobAd() throws Exception {
        JSONObject config = TestApp.config(new int[]{1, 17}, null, null);
        // With a limit of 2 clicks, the first click leaves the AdMob banner loaded and the second
        // reaches the limit.
        config.put("maxClickTimes", 2);
        app = TestApp.launch(config);
        FYAdSDK sdk = FYAdSDK.getInstance();
        TestApp.waitUntil(() -> sdk.hasLoadedBanner(1));
        app.activity().showAds("{\"adType\":0,\"adPlace\":1}");
        idle();
        MobileAds.clickLastAd();
        assertTrue(sdk.hasLoadedBanner(1));
        MobileAds.clickLastAd();
        // Reaching the limit adds the key "0#1#" to disabledKeys, after which banner platform 1
        // counts as not loaded.
        assertTrue(sdk.disabledKeys.contains("0#1#"));
        assertFalse(sdk.hasLoadedBanner(1));
    }

    @Test
    public void passingTheRequestLimitDisablesThePlatformAndDropsItsAd() throws Exception {
        JSONObject config = TestApp.config(null, null, new int[]{19});
        // Platform 19 may make only one request; the reload after the reward video is shown goes
        // past that limit.
        config.put("userMaxRequestTimes", new JSONObject("{\"19\":1}"));
        app = TestApp.launch(config);
        app.awaitAds();
        FYAdSDK sdk = FYAdSDK.getInstance();
        app.activity().showAds("{\"adType\":2,\"adPlace\":1}");
        idle();
        // Going past the limit disables the platform, drops its loaded ad and leaves the reward
        // waterfall empty; the backend gets an overLimit report.
        TestApp.waitUntil(() -> sdk.disabledPlatforms.contains(19));
        assertFalse(sdk.isLoadedReawrdVideo());
        assertEquals(0, sdk.getRewardPlatforms().length);
        TestApp.waitUntil(() -> app.reported("\"adPlatform\":19", "\"overLimit\":1"));
    }

    @Test
    public void aShowWithinThePlayIntervalClosesWithNoAd() throws Exception {
        JSONObject config = TestApp.config(null, new int[]{18}, null);
        // Intervals in milliseconds per ad type: interstitials (type 1) must wait 30000 ms between
        // shows, the others not at all.
        config.put("playInterval", new JSONObject("{\"0\":0,\"1\":30000,\"2\":0}"));
        app = TestApp.launch(config);
        app.awaitAds();
        app.activity().showAds("{\"adType\":1,\"adPlace\":2}");
        idle();
        // The first show is allowed, so the ad plays and closes with platform 18.
        assertTrue(TestApp.unity().contains(String.format(TestApp.CLOSE, 1, 18)));
        TestApp.waitUntil(() -> FYAdSDK.getInstance().isLoadedInterstitial());
        app.activity().showAds("{\"adType\":1,\"adPlace\":2}");
        idle();
        // The second show comes within 30 s of the first, so Unity gets a close with platform -1
        // and no second impression, as the frequency check confirms.
        assertTrue(TestApp.unity().contains(String.format(TestApp.CLOSE, 1, -1)));
        assertEquals(1, java.util.Collections.frequency(TestApp.unity(), String.format(TestApp.IMPRESSION, 1, 18)));
    }

    @Test
    public void loadedAdsThatGoStaleDisableTheirPlatform() throws Exception {
        app = TestApp.launch(TestApp.config(new int[]{17}, new int[]{18}, new int[]{19}));
        app.awaitAds();
        FYAdSDK sdk = FYAdSDK.getInstance();
        // A 1 ms timeout and a 10 ms sleep make every loaded ad older than the timeout before
        // disableStaleAds runs.
        sdk.loadedTimeoutMs = 1;
        Thread.sleep(10);
        sdk.disableStaleAds();
        assertEquals(0, sdk.getRewardPlatforms().length);
        assertEquals(0, sdk.getInterstitialPlatforms().length);
        // Interstitial and reward ads are dropped, while the banner stays loaded; the backend gets
        // an expired report for 18.
        assertTrue(sdk.isLoadedBanner());
        assertFalse(sdk.isLoadedReawrdVideo());
        TestApp.waitUntil(() -> app.reported("\"adPlatform\":18", "\"expired\":1"));
    }

    @Test
    public void aLongPauseInitialisesTheAdsAgain() throws Exception {
        app = TestApp.launch(TestApp.config(new int[]{17}, new int[]{18}, new int[]{19}));
        app.awaitAds();
        FYAdSDK sdk = FYAdSDK.getInstance();
        // Keeps the scheduler in use before the pause, to check after resume that it was shut
        // down.
        java.util.concurrent.ScheduledExecutorService jobs = sdk.scheduler;
        app.controller.pause();
        // Both times are moved two hours back, so on resume the pause counts as long and the ads
        // are initialised again.
        long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000;
        PrefsStore.putLong(app.activity(), "config", "onPauseTime", twoHoursAgo);
        PrefsStore.putLong(app.activity(), "config", "initTime", twoHoursAgo);
        app.controller.resume();
        assertTrue(jobs.isShutdown());
        // Initialising again shuts down the old scheduler and writes a new initTime, and the ads
        // load once more.
        assertTrue(PrefsStore.getLong(app.activity(), "config", "initTime") > twoHoursAgo);
        app.awaitAds();
    }

    @Test
    public void aConfigWithoutCheckTimePlayIntervalAndDelayInitStillLoadsAds() throws Exception {
        JSONObject config = TestApp.config(new int[]{17}, new int[]{18}, new int[]{19});
        // With these three keys missing, the SDK falls back on its own values and all three
        // formats still load.
        config.remove("checkTime");
        config.remove("playInterval");
        config.remove("delayInit");
        app = TestApp.launch(config);
        app.awaitAds();
        FYAdSDK sdk = FYAdSDK.getInstance();
        assertTrue(sdk.isLoadedBanner() && sdk.isLoadedInterstitial() && sdk.isLoadedReawrdVideo());
    }

    @Test
    public void theServerConfigIsStoredOnlyWhenItChanged() throws Exception {
        JSONObject config = TestApp.config(new int[]{17}, new int[]{18}, new int[]{19});
        app = TestApp.launch(config);
        app.awaitAds();
        FYAdSDK sdk = FYAdSDK.getInstance();
        // Each real save writes one log line with this tag, so the count shows whether a save
        // happened.
        int saved = TestApp.logs("[sdkLogic|com.synodex.sdk.ads.FYAdSDK|saveServerConfig]").size();
        // Saving the same config again writes nothing.
        sdk.saveServerConfig(config.toString(), true);
        assertEquals(saved, TestApp.logs("[sdkLogic|com.synodex.sdk.ads.FYAdSDK|saveServerConfig]").size());
        // Changing only adSequeue "0" is enough for one save; the banner waterfall becomes [13,
        // 17], and the stored string is the new config.
        config.getJSONObject("adParams").getJSONObject("adSequeue").put("0", new org.json.JSONArray("[13,17]"));
        sdk.saveServerConfig(config.toString(), true);
        assertEquals(saved + 1, TestApp.logs("[sdkLogic|com.synodex.sdk.ads.FYAdSDK|saveServerConfig]").size());
        assertArrayEquals(new int[]{13, 17}, sdk.getBannerPlatforms());
        assertEquals(config.toString(), PrefsStore.getString(app.activity(), "config", "ad_v2_1"));
    }
}
