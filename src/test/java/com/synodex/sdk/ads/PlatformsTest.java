/*
 * Parameterized Robolectric test, run once for each row of platforms(): a name and that platform's
 * banner, interstitial and reward ids, with 0 where it has no such format. Each format's waterfall
 * puts the platform first and AppLovin second, so ads still load for rows that lack a format. The
 * test waits until the platform's ads have loaded, then calls showAds for each format it has. It
 * checks the views, the messages Unity receives and the request, loaded, shown and completed
 * reports on the backend.
 */
package com.synodex.sdk.ads;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenia.IdleRocket.MainActivity;
import com.pribenia.IdleRocket.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With each platform's formats first in the config's order, the game's showAds shows that
 * platform's ad: Unity receives the impression, the reward and the close, banners come and go,
 * and the backend receives the ad's events.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlatformsTest {
    /**
     * The message Unity gets when a reward video grants its reward.
     */
    static final String REWARD = "receivedAdMsg({\"msgType\":1,\"adType\":2,\"reward\":1})";
    final int banner, interstitial, reward;
    TestApp app;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> platforms() {
        return Arrays.asList(new Object[][]{
                {"AdMob", 1, 3, 14}, {"AdMob native", 2, 4, 0}, {"AdMob video interstitial", 0, 15, 0},
                {"Ad Manager", 38, 39, 40}, {"Audience Network", 13, 7, 8}, {"Audience Network native", 6, 12, 0},
                {"Unity Ads", 0, 11, 0}, {"AppLovin", 17, 18, 19}, {"Vungle", 0, 21, 22},
                {"ironSource", 0, 26, 27}, {"MoPub", 29, 0, 31}, {"TT", 33, 34, 35}, {"TT full screen", 0, 36, 0}});
    }

    public PlatformsTest(String name, int banner, int interstitial, int reward) {
        this.banner = banner;
        this.interstitial = interstitial;
        this.reward = reward;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    static int[] first(int platform, int fallback) {
        // A missing format (0) uses the fallback twice, e.g. first(0, 17) gives {17, 17} and
        // first(13, 17) gives {13, 17}.
        return new int[]{platform == 0 ? fallback : platform, fallback};
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A native interstitial is the SDK's own view: the player closes it. */
    static void closeNativeInterstitial(View view) {
        if (view instanceof TextView && "Close".equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            // Children are searched from last to first, so the Close view added last is found
            // first; for views with no Close text nothing is clicked.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                closeNativeInterstitial(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    boolean reported(int adPlatform, String step) {
        // The comma after the id keeps a platform from matching a longer one: "adPlatform":1, does
        // not match "adPlatform":17.
        return app.reported("\"adPlatform\":" + adPlatform + ",", "\"" + step + "\":1");
    }

    @Test
    public void showAdsShowsThePlatformsAds() throws Exception {
        app = TestApp.launch(TestApp.config(first(banner, 17), first(interstitial, 18), first(reward, 19)));
        FYAdSDK sdk = FYAdSDK.getInstance();
        MainActivity activity = app.activity();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Formats the platform lacks are skipped; reward ads are checked with the AppLovin reward
        // id.
        TestApp.waitUntil(() -> (banner == 0 || sdk.hasLoadedBanner(banner)) && (interstitial == 0 || sdk.hasLoadedInterstitial(interstitial))
                && (reward == 0 || sdk.hasLoadedRewardItem(reward, "applovin_reward_id")));
        if (banner != 0) {
            activity.showAds("{\"adType\":0,\"adPlace\":1}");
            idle();
            // While the banner is shown the content view has two children; closing it brings this
            // back to one.
            assertEquals(2, content.getChildCount());
            assertTrue(TestApp.unity().contains(String.format(TestApp.IMPRESSION, 0, banner)));
            activity.closeAds("{\"adType\":0}");
            idle();
            // closeBannerAd has no branch for a TT banner: it stays.
            assertEquals(banner == 33 ? 2 : 1, content.getChildCount());
        }
        if (interstitial != 0) {
            activity.showAds("{\"adType\":1,\"adPlace\":2}");
            idle();
            closeNativeInterstitial(content);
            idle();
            assertTrue(TestApp.unity().containsAll(Arrays.asList(String.format(TestApp.IMPRESSION, 1, interstitial), String.format(TestApp.CLOSE, 1, interstitial))));
        }
        if (reward != 0) {
            activity.showAds("{\"adType\":2,\"adPlace\":3}");
            idle();
            assertTrue(TestApp.unity().containsAll(Arrays.asList(String.format(TestApp.IMPRESSION, 2, reward), REWARD, String.format(TestApp.CLOSE, 2, reward))));
        }
        // The reports checked belong to the platform of the last format shown: the reward if there
        // is one, else the interstitial, else the banner, e.g. the "TT full screen" row (0, 36, 0)
        // checks 36.
        int shown = reward != 0 ? reward : interstitial != 0 ? interstitial : banner;
        TestApp.waitUntil(() -> reported(shown, "request") && reported(shown, "loaded") && reported(shown, "shown")
                && (reward == 0 || reported(reward, "completed")));
    }
}
