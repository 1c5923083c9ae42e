package com.synodex.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synodex.sdk.ads.model.AdEventReport;
import com.synodex.sdk.ads.model.AppInfo;
import com.synodex.sdk.ads.model.PurchaseEvent;
import com.synodex.sdk.ads.util.AdTracker;
import com.synodex.sdk.ads.util.AdUtils;
import com.synodex.sdk.ads.util.AppStarter;
import com.synodex.sdk.ads.util.CipherUtils;
import com.synodex.sdk.ads.util.HashUtils;
import com.synodex.sdk.ads.util.PolicyManager;
import com.synodex.sdk.ads.util.PrefsStore;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.ads.consent.ConsentStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class FYAdSDK {
    static Activity currentActivity;
    static FYAdSDK instance;

    private static int bannerPlatform = -1;
    private static int interstitialPlatform = -1;
    private static int rewardPlatform = -1;

    private static int refreshTimeoutMs = 120000; //2min
    private static boolean bannerInitReady = false;
    private static boolean interstitialInitReady = false;
    private static boolean rewardInitReady = false;
    Context context;
    Set<Integer> enabledPlatforms = new HashSet<>(20);

    JSONObject localConfig;
    public static boolean TEST_MODE = false;
    public static String admobAppId = "ca-app-pub-3940256099942544~3347511713";//google 官方测试id
    public static String admobBannerId = "ca-app-pub-3940256099942544/6300978111";
    public static String admobNativeBannerId = "ca-app-pub-3940256099942544/2247696110";
    public static String admobInterstitialId = "ca-app-pub-3940256099942544/1033173712";
    public static String admobVideoInterstitialId="ca-app-pub-3940256099942544/1033173712";

    public static String admobDefaultNativeId = "ca-app-pub-3940256099942544/2247696110";
    public static String admobDefaultAppId = "ca-app-pub-3940256099942544~3347511713";
    public static String adxBannerId = "/6499/example/banner";
    public static String adxInterstitialId = "/6499/example/interstitial";
    public static String placeholderId1 = "YOUR_PLACEMENT_ID";
    public static String placeholderId2 = "YOUR_PLACEMENT_ID";
    public static String placeholderId3 = "YOUR_PLACEMENT_ID";

    public static String fbInterstitialId = "YOUR_PLACEMENT_ID";

    public static String unityGameId = "YOUR_UNITY_GAME_ID";

    public static String vungleAppId = "";
    public static String vungleInterstitialId = "";
    public static String vungleRewardVideoId = "";
    public static String ironSourceAppKey = "";
    public static String ironSourceBannerId = "";
    public static String ironSourceInterstitialId = "";

    public static String ttsdkBannerId = "901121987";
    public static String ttsdkAppId = "5001121";
    public static String ttsdkInterstitialId = "901121725";
    public static String ttsdkFullscreenInterstitialId = "901121375";

    private JSONObject adParams = null;
    private JSONObject exclusiveFlags = null;
    private Map<Integer, Integer> maxRequestTimes = new HashMap<>();
    private Map<String, Integer> requestCounts = new HashMap<>();
    private int bannerCheckInterval = 10 * 1000;
    private int interstitialCheckInterval = 3 * 1000;//3s
    private int rewardCheckInterval = 5 * 1000;
    private Map<String, Integer> retryCounts = new HashMap<>();
    int[] playIntervals = null;
    long[] lastShowTimes = null;
    long loadedTimeoutMs = 60 * 60 * 1000;//1小时
    boolean logEnabled = false;
    private int adPlace = -1;
    public ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(8);
    protected boolean bannerVisible = false;
    boolean bannerLoaded = false;
    boolean interstitialLoaded = false;
    boolean rewardLoaded = false;
    public int fbLoadInterval = 15;
    AdsUtilsListener adsListener;
    private ConcurrentHashMap<String, Long> loadedAds = new ConcurrentHashMap<String, Long>();
    private ConcurrentHashMap<String, Long> failedAds = new ConcurrentHashMap<String, Long>();
    private HashMap<Integer, Integer> platformShowCounts = new HashMap<>();
    ImageView placeholderView;//background
    ViewGroup.LayoutParams placeholderLayoutParams;
    int rewardResult = 0;
    boolean loadErrorRetry = false;
    boolean isInCn = false;
    private String testDeviceId = "";//test device value
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    public String getTestDeviceId() {
        return testDeviceId;
    }
    int maxClickTimes = 5;//点击次数上限 来自配置
    Map<String, Integer> clickCounts = new HashMap<>();
    Set<String> disabledKeys = new HashSet<>();// 停用广告 类型#平台#广告id
    //广告回调
    AdStateListener adCallback = new AdStateListener() {
        @Override
        public void onAdClicked(AdType adType, AdPlatform adPlatform, String adId) {
            if (!adPlatform.name().contains("ADMOB_")) {
                return;
            }
            String key = adType.ordinal() + "#" + adPlatform.getValue() + "#" + AdUtils.normalize(adId);
            Integer count = FYAdSDK.this.clickCounts.get(key);
            if (count == null) {
                count = new Integer(0);
            }

            count = count + 1;
            FYAdSDK.this.clickCounts.put(key, count);// 累计相同唯一ID点击次数
            if (count >= maxClickTimes) {
                if (!(rewardPriority.length == 1 && rewardPriority[0] == AdPlatform.ADMOB_REWARDVIDEO.getValue())) {
                    FYAdSDK.this.disabledKeys.add(key);
                    //清理广告缓存
                    Long time = FYAdSDK.this.loadedAds.remove(adType.ordinal() + "_" + adPlatform.getValue() + "_" + AdUtils.normalize(adId));
                    if (time != null) {
                        notifyAdStatus(adType);
                    }
                    AdLog.i(this, "广告点击限制max " + maxClickTimes + " now " + count + " 停用 " + getPlatformName(adPlatform.getValue()) + " " + adId);
                    GameAnalytics.addDesignEventWithEventId("disable_platform:" + getPlatformName(adPlatform.getValue()) + ":" + AdUtils.normalize(adId));
                }
            }
        }

        @Override
        public void onRewardResult(AdType adType, AdPlatform adPlatform, int result) {
            try {
                rewardResult = 0;
                if (adType == AdType.REWARDVIDEO) {
                    rewardResult = result;
                }
                if (adPlatform.getValue() == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                    lastShownPlatform = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClosed(AdType adType, AdPlatform adPlatform) {
            try {
                detachPlaceholderView();
                rewardPlatform = -1;
                if (adType == AdType.REWARDVIDEO) {
                    AdLog.i(this, "发放视频奖励 " + getPlatformName(adPlatform.getValue()) + " " + (rewardResult == 1 ? "是" : "否"));
                    adsListener.onReward(adType, adPlatform, rewardResult);
                }
                adsListener.onClose(adType, adPlatform);
                AdLog.i(this, "关闭广告 " + getPlatformName(adPlatform.getValue()));
                lastShownPlatform = -1;
                try {
                    if (adPlatform.getValue() != AdPlatform.NOAD.getValue()) {
                        lastShowTimes[adType.ordinal()] = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onAdLoaded(AdType adType, AdPlatform adPlatform, String adId) {
            try {
                AdLog.i(this, "加载成功 " + getPlatformName(adPlatform.getValue()) + " " + adId);
                String key = adType.ordinal() + "#" + adPlatform.getValue() + "#" + AdUtils.normalize(adId);
                if (disabledKeys.contains(key)) {
                    AdLog.i(this, "不通知游戏");
                    return;
                }
                loadedAds.put(adType.ordinal() + "_" + adPlatform.getValue() + "_" + AdUtils.normalize(adId), System.currentTimeMillis());
                failedAds.remove(adType.ordinal() + "_" + adPlatform.getValue() + "_" + AdUtils.normalize(adId));
                if (needReinit && adType == AdType.BANNER) {
                    AdLog.d(this, "reInt auto show banner");
                    adPlace = -2;
                    showBannerAd();
                    needReinit = false;
                    return;
                }
                notifyAdStatus(adType);
                recordRequest(adType, adPlatform, 1, adId);//load success add count
                String adKey = adId;
                if (!AdUtils.isEmpty(adId) && adId.matches(".*?_ext\\d+$")) {
                    adKey = adId.substring(0, adId.lastIndexOf("_"));
                }
                retryCounts.remove(adPlatform.getValue() + "_" + AdUtils.normalize(adKey));//重置计数
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdShown(AdType adType, AdPlatform adPlatform, String adId, String... extra) {
            try {
                lastShownPlatform = adPlatform.getValue();
                if (adType != AdType.BANNER) {
                    loadedAds.remove(adType.ordinal() + "_" + adPlatform.getValue() + "_" + AdUtils.normalize(adId));
                    notifyAdStatus(adType);
                }
                //unity激励视频和插屏广告使用一个
                if (adPlatform == AdPlatform.UNITYADS_REWARDVIDEO) {
                    loadedAds.remove(AdType.INTERSTITIAL.ordinal() + "_" + AdPlatform.UNITYADS_VIDEO.getValue() + "_");
                    notifyAdStatus(AdType.INTERSTITIAL);
                }
                if (adPlatform == AdPlatform.UNITYADS_VIDEO) {
                    loadedAds.remove(AdType.REWARDVIDEO.ordinal() + "_" + AdPlatform.UNITYADS_REWARDVIDEO.getValue() + "_" + AdUtils.normalize(adId));
                    loadedAds.remove(AdType.INTERSTITIAL.ordinal() + "_" + AdPlatform.UNITYADS_VIDEO.getValue() + "_");
                    notifyAdStatus(AdType.REWARDVIDEO);
                }
                if (extra != null && extra.length > 0) {
                    adPlatform = resolvePlatform(extra[0], adPlatform);
                }
                AdLog.i(this, "已显示 " + getPlatformName(adPlatform.getValue()) + " " + adId);
                FYAdSDK.this.adsListener.onImpression(adType, adPlatform);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoadFailed(AdType adType, AdPlatform adPlatform, String error, String adId) {
            try {
                AdLog.i(this, "加载出错 " + getPlatformName(adPlatform.getValue()) + " " + error + " " + adId);
                String key = adType.ordinal() + "#" + adPlatform.getValue() + "#" + AdUtils.normalize(adId);
                if (disabledKeys.contains(key)) {
                    AdLog.i(this, "不通知游戏");
                    return;
                }
                adsListener.onError(adType, adPlatform, error);
                failedAds.put(adType.ordinal() + "_" + adPlatform.getValue() + "_" + AdUtils.normalize(adId), System.currentTimeMillis());
                if (adType == AdType.BANNER && !isLoadedBanner()) {
                    AdLog.i(this, "无加载成功的banner 继续下一个");
                    checkBannerLoad();
                }
                if (adType == AdType.INTERSTITIAL && !isLoadedInterstitial()) {
                    AdLog.i(this, "无加载成功的插屏 继续下一个");
                    checkInterstitialLoad();
                }
                if (adType == AdType.REWARDVIDEO && !isLoadedReawrdVideo()) {
                    AdLog.i(this, "无加载成功的激励视频 继续下一个");
                    checkRewardVideoLoad();
                }
                if (loadErrorRetry) {
                    String adKey = adId;//adKey 用于重试计数
                    if (!AdUtils.isEmpty(adId) && adId.matches(".*?_ext\\d+$")) {
                        adKey = adId.substring(0, adId.lastIndexOf("_"));
                    }
                    Integer count = retryCounts.get(adPlatform.getValue() + "_" + AdUtils.normalize(adKey));
                    if (count == null || count <= 2) {
                        //3次
                        int delay = 30;//30s后尝试重新初始化
                        Integer retryCount = count == null ? new Integer(0) : count;
                        retryCount = retryCount + 1;
                        if (retryCount == 1) {
                            delay = 30;
                        } else if (retryCount == 2) {//5 min
                            delay = 300;
                        } else if (retryCount == 3) {//10 min
                            delay = 600;
                        }
                        if (AdType.BANNER == adType) {
                            // banner 错误30s/5min/10min重新初始化
                            final int platform = adPlatform.getValue();
                            scheduler.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    initBannerPlatform(platform, -1);
                                }
                            }, delay, TimeUnit.SECONDS);
                        }
                        if (AdType.INTERSTITIAL == adType) {
                            final int platform = adPlatform.getValue();
                            scheduler.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    initInterstitialPlatform(platform, -1);
                                }
                            }, delay, TimeUnit.SECONDS);
                        }
                        if (AdType.REWARDVIDEO == adType) {
                            final int platform = adPlatform.getValue();
                            scheduler.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    initRewardPlatform(platform, -1, adId);
                                }
                            }, delay, TimeUnit.SECONDS);
                        }
                        retryCounts.put(adPlatform.getValue() + "_" + AdUtils.normalize(adKey), retryCount);
                        AdLog.i(this, delay + "秒后重新初始化" + getPlatformName(adPlatform.getValue()) + " " + adId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void recordRequest(AdType adType, AdPlatform adPlatform, int count, String adId) {
        try {
            Integer requestCount=requestCounts.get(adPlatform.getValue()+"_"+adId);
            if(requestCount != null){
                requestCount=requestCount+1;
            }else{
                requestCount=count;
            }
            requestCounts.put(adPlatform.getValue()+"_"+adId, requestCount);
            Integer maxTimes = maxRequestTimes.get(adPlatform.getValue());
            if (maxTimes != null) {
                if (requestCount > maxTimes) {
                    disabledPlatforms.add(adPlatform.getValue());
                    AdLog.i(this, "达到最大请求次数禁用 " + getPlatformName(adPlatform.getValue()) + " requestTime " + requestCount + " maxTimes " + maxTimes);
                    //清除缓存
                    loadedAds.remove(adType.ordinal() + "_" + adPlatform.getValue() + "_" + AdUtils.normalize(adId));
                    if (adType == AdType.BANNER) {
                        closeBannerAd();
                    }
                    AdEventReport ad = new AdEventReport();
                    ad.adType = adType.ordinal();
                    ad.adPlatform = adPlatform.getValue();
                    ad.adPlace = -1;
                    ad.overLimit = 1;
                    ad.adIndex = -1;
                    AdTracker.report(ad);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知广告加载结果给调用者
     *
     * @param adType
     */
    public void notifyAdStatus(AdType adType) {
        int count = countLoadedAds(adType);
        if (adType == AdType.BANNER) {
            int[] bannerPlatforms = getBannerPlatforms();
            if (bannerPlatforms == null || bannerPlatforms.length == 0) {
                return;
            }
            if (bannerLoaded && count > 0) {
                return;
            }
            if (count == 0) {
                return;
            }
            bannerLoaded = count > 0;
            adsListener.onAdStatus(adType, count > 0 ? 1 : 0, "");
        } else if (adType == AdType.INTERSTITIAL) {
            int[] platforms = getInterstitialPlatforms();
            if (platforms == null || platforms.length == 0) {
                return;
            }
            if (!interstitialLoaded && count == 0) {
                return;
            }
            interstitialLoaded = count > 0;
            adsListener.onAdStatus(adType, count > 0 ? 1 : 0, "");
        } else if (adType == AdType.REWARDVIDEO) {
            int[] platforms = getRewardPlatforms();
            if (platforms == null || platforms.length == 0) {
                return;
            }
            if (!rewardLoaded && count == 0) {
                return;
            }
            rewardLoaded = count > 0;
            //是否有广告  广告标识在通知系统广告时会用到
            adsListener.onAdStatus(adType, count > 0 ? 1 : 0, "");
            Set<String> ids = new HashSet<>();
            int[] rewards = getRewardPlatforms();
            if (rewards != null) {
                for (int reward : rewards) {
                    //独占广告
                    if (AdUtils.getIntOrZero(exclusiveFlags, String.valueOf(reward)) == 1 &&
                            AdUtils.getIntOrZero(exclusiveFlags, String.valueOf(reward) + "_exclusive") == 1) {
                        String key = "";
                        if (reward == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                            key = CipherUtils.decrypt("");
                        } else if (reward == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                            key = CipherUtils.decrypt("");
                        } else if (reward == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                            key = CipherUtils.decrypt("");
                        } else if (reward == AdPlatform.APPLOVIN_REWARDVIDEO.getValue()) {
                            key = CipherUtils.decrypt("");
                        } else if (reward == AdPlatform.VUNGLE_REWARDVIDEO.getValue()) {
                            key = CipherUtils.decrypt("");
                        } else if (reward == AdPlatform.IRONSOURCE_REWARDVIDEO.getValue()) {
                            key = CipherUtils.decrypt("");
                        }
                        Object obj = AdUtils.getOpt(adParams, key);
                        JSONArray array;
                        if (obj instanceof String) {
                            array = new JSONArray();
                            array.put((String) obj);
                        } else {
                            array = (JSONArray) obj;
                        }
                        if (array == null || array.length() == 0) {
                            continue;
                        }
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                ids.add(array.getString(i));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            int delay = 0;
            for (String key : ids) {
                String entry;
                int n = 0;
                boolean exclusivePlatform;
                for (Iterator i = loadedAds.keySet().iterator(); i.hasNext(); ) {
                    entry = (String) i.next();
                    if (!entry.startsWith(String.valueOf(adType.ordinal())))
                        continue;
                    String[] ary = entry.split("_");
                    if (AdUtils.getIntOrZero(exclusiveFlags, ary[1]) == 1 && AdUtils.getIntOrZero(exclusiveFlags, ary[1] + "_exclusive") == 1)
                        exclusivePlatform = true;
                    else
                        exclusivePlatform = false;
                    if (!exclusivePlatform) {
                        n++;
                        continue;
                    }
                    if (entry.contains(key))
                        n++;

                }
                //延迟通知
                final int loaded = n;
                final String entryPoint = key;
                delay += 200;
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.d(FYAdSDK.this, "notify " + loaded + " " + entryPoint);
                        adsListener.onAdStatus(adType, loaded > 0 ? 1 : 0, entryPoint);
                    }
                }, delay, TimeUnit.MILLISECONDS);
            }
        }
    }

    public int countLoadedAds(AdType adType) {
        int count = 0;
        Iterator it = loadedAds.keySet().iterator();
        String key = null;
        for (; it.hasNext(); ) {
            key = (String) it.next();
            if (key.startsWith(String.valueOf(adType.ordinal()))) {
                count++;
            }
        }
        return count;
    }

    public static synchronized FYAdSDK getInstance() {
        if (instance == null) {
            instance = new FYAdSDK();
        }
        return instance;
    }

    /**
     * 广告平台的初始化策略
     *
     * @param adType
     * @param ready
     */
    public void adInitCtrl(AdType adType, boolean ready) {
        if (!ready) {
            AdLog.i(this, "到达条件后才初始化的广告类型 " + adType.name());
        }
        if (adType == AdType.BANNER) {
            bannerInitReady = ready;
        } else if (adType == AdType.INTERSTITIAL) {
            interstitialInitReady = ready;
        } else if (adType == AdType.REWARDVIDEO) {
            rewardInitReady = ready;
        }
    }

    public int[] getBannerPlatforms() {
        if (!bannerInitReady) {
            return new int[0];
        }
        if (disabledPlatforms.isEmpty()) {
            return AdUtils.toIntArray(bannerPriority);
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < bannerPriority.length; i++) {
            if (disabledPlatforms.contains(bannerPriority[i])) {
                continue;
            }
            ids.add(bannerPriority[i]);
        }
        if (ids.size() == 0) {
            AdLog.i(this, "所有Banner都禁用了");
        }
        return AdUtils.toIntArray(ids);
    }

    public int[] getInterstitialPlatforms() {
        if (!interstitialInitReady) {
            return new int[0];
        }
        if (disabledPlatforms.isEmpty()) {
            return AdUtils.toIntArray(interstitialPriority);
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < interstitialPriority.length; i++) {
            if (disabledPlatforms.contains(interstitialPriority[i])) {
                continue;
            }
            ids.add(interstitialPriority[i]);
        }
        if (ids.size() == 0) {
            AdLog.i(this, "所有插屏都禁用了");
        }
        return AdUtils.toIntArray(ids);
    }

    public int[] getRewardPlatforms() {
        if (!rewardInitReady) {
            return new int[0];
        }
        if (disabledPlatforms.isEmpty()) {
            return AdUtils.toIntArray(rewardPriority);
        }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rewardPriority.length; i++) {
            if (disabledPlatforms.contains(rewardPriority[i])) {
                continue;
            }
            ids.add(rewardPriority[i]);
        }
        if (ids.size() == 0) {
            AdLog.i(this, "所有激励视频都禁用了");
        }
        return AdUtils.toIntArray(ids);
    }

    int[] bannerPriority = {AdPlatform.ADMOB_NATIVEBANNER.getValue(),
            AdPlatform.ADMOB_BANNER.getValue(), AdPlatform.FBADS_BANNER.getValue(),
            AdPlatform.FBADS_NATIVEBANNER.getValue()};//优先级

    int[] interstitialPriority = {AdPlatform.ADMOB_INTERSTITIAL.getValue(),
            AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue(), AdPlatform.FBADS_INTERSTITIAL.getValue(),
            AdPlatform.UNITYADS_VIDEO.getValue()};

    int[] rewardPriority = {AdPlatform.FBADS_REWARDVIDEO.getValue(),
            AdPlatform.UNITYADS_REWARDVIDEO.getValue()};

    Set<Integer> disabledPlatforms = Collections.synchronizedSet(new HashSet<Integer>(20));//被禁用的平台 请求达到最大次数
    ConcurrentHashMap<String, Long> lastInitTimes = new ConcurrentHashMap<String, Long>();//最后加载时间 load a ad posId _x for loaded status

    int bannerPosition = Gravity.CENTER_HORIZONTAL | Gravity.TOP; //banner位置


    public void setBannerPostion(int pos) {
        bannerPosition = pos;
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    int lastShownPlatform = -1;

    public boolean initDone = false;

    /**
     * 初始化方法，缓存上下文信息
     */
    public void init(Activity context, AdsUtilsListener listener) {
        currentActivity = context;
        this.context = currentActivity.getBaseContext();
        try {
            if ("1".equals(AdUtils.getMetaData(context, CipherUtils.decrypt("")))) {
                TEST_MODE = true;
            }
            logEnabled = new File(Environment.getExternalStorageDirectory(), CipherUtils.decrypt("")).exists();
            AdLog.setEnabled(logEnabled);

            AdLog.d(this, "start time " + System.currentTimeMillis());
            try {
                long st = System.currentTimeMillis();
                String val = AdUtils.getSystemProperty("fy.test.dev");
                if (!AdUtils.isEmpty(val)) {
                    testDeviceId = val;
                }
                long et = System.currentTimeMillis();
                AdLog.d(this, "get Test Device " + testDeviceId + " use time " + (et - st));
            } catch (Exception e) {
                AdLog.i(this, "获取test dev异常");
            }
            String gdpr = AdUtils.getMetaData(context, CipherUtils.decrypt(""));
            if (AdUtils.isEmpty(gdpr) || "f".equals(gdpr)) {
                ConsentManager.getInstance().requestConsent(admobAppId);//申请user consent
                PolicyManager.getInstance().showPolicy();
            }
            //添加任务 初始化广告sdk
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdLog.d(this, "is timeout to do init job ? " + !initDone);
                        if (!initDone) {
                            FYAdSDK.getInstance().initAdSdks();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 3, TimeUnit.SECONDS);
            scheduler.submit(new Runnable() {
                @Override
                public void run() {
                    localConfig = loadLocalConfig();
                    if (!TEST_MODE) {
                        String pkg = AdUtils.getString(localConfig, "packageName");
                        if (!AdUtils.isEmpty(pkg) && !AdUtils.isEmpty(AppInfo.getInstance().getPackageName())) {
                            if (!pkg.equals(AppInfo.getInstance().getPackageName())) {
                                TEST_MODE = true;
                                AdLog.i(this, "ad params error");
                            }
                        }
                    }
                    //应用初始化
                    AppStarter.start(FYAdSDK.getInstance().getActivity());
                    AppInfo.getInstance().init();
                    AppInfo.getInstance().setSessionTime(String.valueOf(System.currentTimeMillis() / 1000));
                    //应用激活
                    AppInfo.getInstance().setGameId(AdUtils.getIntOrZero(localConfig, "gameId"));
                    AdTracker.reportInit();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        adsListener = listener;
        PrefsStore.putLong(context, "config", "initTime", System.currentTimeMillis());
        AdLog.d(this, "sdkVersion " + AppInfo.getInstance().getSdkVersion());
        //初始化最近播放时间
        for (int i = 0; i < AdType.values().length; i++) {
            if (lastShowTimes == null) {
                lastShowTimes = new long[AdType.values().length];
            }
            lastShowTimes[i] = -1;
        }
        // 背景图
        placeholderView = new ImageView(context);
        placeholderView.setBackgroundColor(0);//alpha空
        placeholderLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void initAdSdks() {
        try {
            AdLog.d(this, "init time " + System.currentTimeMillis());
            this.initDone = true;
            applyConfig();
            scheduler.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdLog.d(this, "initJob loadedTimeout " + loadedTimeoutMs);
                        if (enabledPlatforms.contains(AdPlatform.ADMOB.getValue())) {
                            AdMobManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        if (enabledPlatforms.contains(AdPlatform.UNITYADS.getValue())) {
                            UnityAdsManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        if (enabledPlatforms.contains(AdPlatform.FBADS.getValue())) {
                            FacebookAdsManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        if (enabledPlatforms.contains(AdPlatform.APPLOVIN.getValue())) {
                            AppLovinAdManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        if (enabledPlatforms.contains(AdPlatform.VUNGLE.getValue())) {
                            VungleManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        if (enabledPlatforms.contains(AdPlatform.IRONSOURCE.getValue())) {
                            IronSourceManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        if (enabledPlatforms.contains(AdPlatform.MOPUB.getValue())) {
                            MoPubManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        if (enabledPlatforms.contains(AdPlatform.TTSDK.getValue())) {
                            TtSdkManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        if (enabledPlatforms.contains(AdPlatform.ADX.getValue())) {
                            AdxManager.getInstance().initialize(getActivity(), adCallback);
                        }
                        scheduleCheckJobs();
                    } catch (Exception e) {
                        AdLog.d(this, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            AdLog.d(this, e.getMessage());
        }
    }


    //背景图
    public void attachPlaceholderView() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup oldParent = (ViewGroup) FYAdSDK.this.placeholderView.getParent();
                    if (oldParent != null) {
                        oldParent.removeView(FYAdSDK.this.placeholderView);
                    }
                    currentActivity.addContentView(FYAdSDK.this.placeholderView, FYAdSDK.this.placeholderLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //移除背景
    public void detachPlaceholderView() {
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FYAdSDK.this.placeholderView != null) {
                        ViewGroup oldParent = (ViewGroup) FYAdSDK.this.placeholderView.getParent();
                        if (oldParent != null) {
                            oldParent.removeView(FYAdSDK.this.placeholderView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void scheduleCheckJobs() {
        try {
            //添加任务 检查加载Banner
            AdLog.i(this, "bannerCheckTime " + bannerCheckInterval + " interstitialsCheckTime " + interstitialCheckInterval + " rewardVideoCheckTime " + rewardCheckInterval);
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    checkBannerLoad();

                }
            }, 0, bannerCheckInterval, TimeUnit.MILLISECONDS);
            //添加任务 检查加载激励视频
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    checkRewardVideoLoad();

                }
            }, 0, rewardCheckInterval, TimeUnit.MILLISECONDS);
            //添加任务 检查加载插屏
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    checkInterstitialLoad();

                }
            }, 0, interstitialCheckInterval, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void countPlatformShow(int platform) {
        Integer count = platformShowCounts.get(platform);
        if (count == null) {
            count = new Integer(0);
        }
        count = count + 1;
        platformShowCounts.put(platform, count);
    }


    /**
     * @param platform
     * @param index    当前尝试第几个广告
     */
    public void initBannerPlatform(final int platform, final int index) {
        countPlatformShow(platform);
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (platform == AdPlatform.ADMOB_BANNER.getValue()) {
                                    AdMobManager.getInstance().loadBanner(index);
                                } else if (platform == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                                    AdMobManager.getInstance().loadNativeBanner(index);
                                } else if (platform == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                                    FacebookAdsManager.getInstance().loadNativeBanner(index);
                                } else if (platform == AdPlatform.FBADS_BANNER.getValue()) {
                                    FacebookAdsManager.getInstance().loadBanner(index);
                                } else if (platform == AdPlatform.APPLOVIN_BANNER.getValue()) {
                                    AppLovinAdManager.getInstance().loadBanner(index);
                                } else if (platform == AdPlatform.MOPUB_BANNER.getValue()) {
                                    MoPubManager.getInstance().loadBanner(index);
                                } else if (platform == AdPlatform.TTSDK_BANNER.getValue()) {
                                    TtSdkManager.getInstance().loadBanner(index);
                                } else if (platform == AdPlatform.ADX_BANNER.getValue()) {
                                    AdxManager.getInstance().loadBanner(index);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    AdLog.i(this, "初始化 banner " + getPlatformName(platform));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    public void initInterstitialPlatform(final int platform, final int index) {
        countPlatformShow(platform);
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (platform == AdPlatform.ADMOB_INTERSTITIAL.getValue()) {
                                    AdMobManager.getInstance().loadInterstitial(index);
                                } else if (platform == AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue()) {
                                    AdMobManager.getInstance().loadNativeInterstitial(index);
                                } else if (platform == AdPlatform.ADMOB_VIDEOINTERSTITIAL.getValue()) {
                                    AdMobManager.getInstance().loadVideoInterstitial(index);
                                } else if (platform == AdPlatform.FBADS_INTERSTITIAL.getValue()) {
                                    FacebookAdsManager.getInstance().loadInterstitial(index);
                                } else if (platform == AdPlatform.FBADS_NATIVEINTERSTITIAL.getValue()) {
                                    FacebookAdsManager.getInstance().loadNativeInterstitial(index);
                                } else if (platform == AdPlatform.UNITYADS_VIDEO.getValue()) {
                                    UnityAdsManager.getInstance().loadAd(0, index);
                                } else if (platform == AdPlatform.APPLOVIN_INTERSTITIAL.getValue()) {
                                    AppLovinAdManager.getInstance().prepareInterstitial(index);
                                } else if (platform == AdPlatform.VUNGLE_INTERSTITIAL.getValue()) {
                                    VungleManager.getInstance().loadInterstitial(index);
                                } else if (platform == AdPlatform.IRONSOURCE_INTERSTITIAL.getValue()) {
                                    IronSourceManager.getInstance().loadInterstitial(index);
                                } else if (platform == AdPlatform.MOPUB_INTERSTITIAL.getValue()) {
                                    MoPubManager.getInstance().loadInterstitial(index);
                                } else if (platform == AdPlatform.TTSDK_INTERSTITIAL.getValue()) {
                                    TtSdkManager.getInstance().loadInterstitial(index);
                                } else if (platform == AdPlatform.TTSDK_FSINTERSTITIAL.getValue()) {
                                    TtSdkManager.getInstance().loadFullscreenInterstitial();
                                } else if (platform == AdPlatform.ADX_INTERSTITIAL.getValue()) {
                                    AdxManager.getInstance().loadInterstitial(index);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    AdLog.i(this, "初始化 插屏 " + getPlatformName(platform));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void initRewardPlatform(final int platform, final int index, final String adId) {
        countPlatformShow(platform);
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (platform == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                                    FacebookAdsManager.getInstance().loadRewardVideo(index, adId);
                                } else if (platform == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                                    UnityAdsManager.getInstance().loadAd(1, index);
                                } else if (platform == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                                    AdMobManager.getInstance().loadRewardVideo(index, adId);
                                } else if (platform == AdPlatform.APPLOVIN_REWARDVIDEO.getValue()) {
                                    AppLovinAdManager.getInstance().loadRewardVideo(index, adId);
                                } else if (platform == AdPlatform.VUNGLE_REWARDVIDEO.getValue()) {
                                    VungleManager.getInstance().loadRewardVideo(index, adId);
                                } else if (platform == AdPlatform.IRONSOURCE_REWARDVIDEO.getValue()) {
                                    IronSourceManager.getInstance().loadRewardVideo(index, adId);
                                } else if (platform == AdPlatform.MOPUB_REWARDVIDEO.getValue()) {
                                    MoPubManager.getInstance().loadRewardVideo(index, adId);
                                } else if (platform == AdPlatform.TTSDK_REWARDVIDEO.getValue()) {
                                    TtSdkManager.getInstance().loadRewardVideo(index, adId);
                                } else if (platform == AdPlatform.ADX_REWARDVIDEO.getValue()) {
                                    AdxManager.getInstance().loadRewardVideo(index, adId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    AdLog.i(this, "初始化 激励视频 " + getPlatformName(platform) + " " + adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    boolean needReinit = false;

    public void checkBannerLoad() {
        try {
            if (paused) return;
            long now = System.currentTimeMillis();
            int[] bannerPlatforms = getBannerPlatforms();
            if (bannerPlatforms == null) {
                AdLog.i(this, "配置的Banner为空");
                return;
            }
            try {
                for (int i = 0; i < bannerPlatforms.length; i++) {
                    //停用的广告
                    String disableKey = AdType.BANNER.ordinal() + "#" + bannerPlatforms[i] + "#";
                    if (disabledKeys.contains(disableKey)) {
                        AdLog.i(this, "跳过检查停用广告 " + getPlatformName(bannerPlatforms[i]));
                        continue;
                    }
                    Long lastTime = lastInitTimes.get(String.valueOf(bannerPlatforms[i]));
                    if (i == 0) {
                        AdLog.i(this, "检查banner " + getPlatformName(bannerPlatforms[i]));
                    }
                    long diff;
                    if (lastTime == null) {
                        initBannerPlatform(bannerPlatforms[i], i);
                        lastInitTimes.put(String.valueOf(bannerPlatforms[i]), now);
                        break;
                    } else {
                        diff = now - lastTime;
                        if (diff < bannerCheckInterval && diff > 0) {
                            AdLog.i(this, "正在初始化的banner还在3s内");
                            break;
                        }

                        if (hasLoadedBanner(bannerPlatforms[i])) {
                            break;
                        }

                        //未加载成功
                        long errTime = getFailedTime(AdType.BANNER, bannerPlatforms[i], "");
                        if (errTime == -1) {
                            if (diff > 5 * 60 * 1000) {//5min
                                AdLog.i(this, "上次初始化无反馈 时间>5min 重新初始化BANNER " + getPlatformName(bannerPlatforms[i]));
                                initBannerPlatform(bannerPlatforms[i], i);
                                lastInitTimes.put(String.valueOf(bannerPlatforms[i]), now);
                                failedAds.remove(AdType.BANNER.ordinal() + "_" + bannerPlatforms[i] + "_");
                                break;
                            }
                        } else if (now - errTime > 10 * 60 * 1000) {//失败10分钟后才重新初始化
                            AdLog.i(this, "广告加载异常 时间>10min 重新初始化BANNER " + getPlatformName(bannerPlatforms[i]));
                            initBannerPlatform(bannerPlatforms[i], i);
                            lastInitTimes.put(String.valueOf(bannerPlatforms[i]), now);
                            failedAds.remove(AdType.BANNER.ordinal() + "_" + bannerPlatforms[i] + "_");
                            break;
                        }

                        if (i != bannerPlatforms.length - 1) {
                            AdLog.i(this, "检查下一个banner " + getPlatformName(bannerPlatforms[i + 1]));
                        }
                    }
                }
                //刷新
                if (bannerPlatform == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                    long lastClick = AdMobManager.getInstance().getLastClickTime();
                    boolean flag = (now - lastClick) > refreshTimeoutMs;
                    if (flag) {//2min内未点击刷新
                        AdLog.i(this, (refreshTimeoutMs / 60 / 1000) + "min 未点击刷新 " + getPlatformName(bannerPlatform));
                        AdMobManager.getInstance().refreshBanner(-1);
                    }
                } else if (bannerPlatform == AdPlatform.FBADS_BANNER.getValue()) {
                    long lastClick = FacebookAdsManager.getInstance().getLastClickTime();
                    boolean flag = (now - lastClick) > refreshTimeoutMs;
                    if (flag) {//2min内未点击刷新
                        AdLog.i(this, (refreshTimeoutMs / 60 / 1000) + "min 未点击刷新 " + getPlatformName(bannerPlatform));
                        FacebookAdsManager.getInstance().loadBanner(-1);
                    }
                } else if (bannerPlatform == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                    long lastClick = FacebookAdsManager.getInstance().getNativeLastClickTime();
                    boolean flag = (now - lastClick) > refreshTimeoutMs;
                    if (flag) {//2min内未点击刷新
                        AdLog.i(this, (refreshTimeoutMs / 60 / 1000) + "min 未点击刷新 " + getPlatformName(bannerPlatform));
                        FacebookAdsManager.getInstance().loadNativeBanner(-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void checkInterstitialLoad() {
        try {
            if (paused) return;
            int[] interstitialPlatforms = getInterstitialPlatforms();
            if (interstitialPlatforms == null) {
                return;
            }
            long now = System.currentTimeMillis();
            for (int i = 0; i < interstitialPlatforms.length; i++) {
                //停用的广告
                String disableKey = AdType.INTERSTITIAL.ordinal() + "#" + interstitialPlatforms[i] + "#";
                if (disabledKeys.contains(disableKey)) {
                    AdLog.i(this, "跳过检查停用广告 " + getPlatformName(interstitialPlatforms[i]));
                    continue;
                }
                Long lastTime = lastInitTimes.get(String.valueOf(interstitialPlatforms[i]));
                if (i == 0) {
                    AdLog.i(this, "检查插屏 " + getPlatformName(interstitialPlatforms[i]));
                }
                if (lastTime == null) {
                    initInterstitialPlatform(interstitialPlatforms[i], i);
                    lastInitTimes.put(String.valueOf(interstitialPlatforms[i]), now);
                    break;
                } else if (now - lastTime < interstitialCheckInterval && now - lastTime > 0) {
                    AdLog.i(this, "正在初始化的插屏还在3s内");
                    break;
                }
                if (hasLoadedInterstitial(interstitialPlatforms[i])) {
                    break;
                }

                //未加载成功
                long errTime = getFailedTime(AdType.INTERSTITIAL, interstitialPlatforms[i], "");
                if (errTime == -1) {
                    if (now - lastTime > 5 * 60 * 1000) {//5min
                        AdLog.i(this, "上次初始化无反馈 时间>5min 重新初始化插屏 " + getPlatformName(interstitialPlatforms[i]));
                        initInterstitialPlatform(interstitialPlatforms[i], i);
                        lastInitTimes.put(String.valueOf(interstitialPlatforms[i]), now);
                        failedAds.remove(AdType.INTERSTITIAL.ordinal() + "_" + interstitialPlatforms[i] + "_");
                        break;
                    }
                } else if (now - errTime > 10 * 60 * 1000) {//失败10分钟后才重新初始化
                    AdLog.i(this, "广告加载异常 时间>10min 重新初始化插屏 " + getPlatformName(interstitialPlatforms[i]));
                    initInterstitialPlatform(interstitialPlatforms[i], i);
                    lastInitTimes.put(String.valueOf(interstitialPlatforms[i]), now);
                    failedAds.remove(AdType.INTERSTITIAL.ordinal() + "_" + interstitialPlatforms[i] + "_");
                    break;
                }
                if (i != interstitialPlatforms.length - 1) {
                    AdLog.i(this, "检查下一个插屏 " + getPlatformName(interstitialPlatforms[i + 1]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void checkRewardVideoLoad() {
        try {
            if (paused) return;
            long now = System.currentTimeMillis();
            try {
                int[] rewardPlatforms = getRewardPlatforms();
                if (rewardPlatforms == null) {
                    return;
                }
                for (int i = 0; i < rewardPlatforms.length; i++) {
                    String key = "";
                    if (rewardPlatforms[i] == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    } else if (rewardPlatforms[i] == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    } else if (rewardPlatforms[i] == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    } else if (rewardPlatforms[i] == AdPlatform.APPLOVIN_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    } else if (rewardPlatforms[i] == AdPlatform.VUNGLE_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    } else if (rewardPlatforms[i] == AdPlatform.IRONSOURCE_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    } else if (rewardPlatforms[i] == AdPlatform.MOPUB_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    } else if (rewardPlatforms[i] == AdPlatform.TTSDK_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    } else if (rewardPlatforms[i] == AdPlatform.ADX_REWARDVIDEO.getValue()) {
                        key = CipherUtils.decrypt("");
                    }
                    Object obj = AdUtils.getOpt(adParams, key);
                    JSONArray array;
                    if (obj instanceof String) {
                        array = new JSONArray();
                        array.put((String) obj);
                    } else {
                        array = (JSONArray) obj;
                    }
                    if (array == null || array.length() == 0) {
                        continue;
                    }
                    boolean exclusive;
                    if ((this.exclusiveFlags == null || !this.exclusiveFlags.has(String.valueOf(rewardPlatforms[i])) ||
                            this.exclusiveFlags.getInt(String.valueOf(rewardPlatforms[i])) != 1)) {
                        exclusive = false;
                    } else {
                        exclusive = true;
                    }

                    if (array.length() > 1 && exclusive) {//批量初始化 发起一次
                        Set<String> keys = new HashSet<>();
                        keys.addAll(lastInitTimes.keySet());
                        boolean isInited = false;
                        for (String k : keys) {
                            if (k.startsWith(rewardPlatforms[i] + "_")) {
                                isInited = true;
                                break;
                            }
                        }
                        keys.clear();
                        if (!isInited) {
                            AdLog.i(this, "是否批量初始化" + getPlatformName(rewardPlatforms[i]) + " " + !isInited);

                            for (int j = 0; j < array.length(); j++) {
                                try {
                                    final int platformIndex = i;
                                    final int adIndex = j;
                                    final JSONArray adArray = array;
                                    final int[] platformArray = rewardPlatforms;
                                    scheduler.schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadRewardItem(platformIndex, adIndex, adArray, platformArray, System.currentTimeMillis());
                                        }
                                    }, adIndex * fbLoadInterval * 1000 + 20, TimeUnit.MILLISECONDS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }

                    }
                    boolean logicExclusive;
                    if (AdUtils.getIntOrZero(this.exclusiveFlags, String.valueOf(rewardPlatforms[i])) == 1 && AdUtils.getIntOrZero(this.exclusiveFlags, String.valueOf(rewardPlatforms[i]) + "_exclusive") == 1) {
                        logicExclusive = true;
                    } else {
                        logicExclusive = false;
                    }
                    int loadedCnt = 0;

                    boolean shouldBreak = false;
                    for (int j = 0; j < array.length(); j++) {
                        String disableKey = AdType.REWARDVIDEO.ordinal() + "#" + rewardPlatforms[i] + "#" + AdUtils.normalize(array.getString(j));
                        if (disabledKeys.contains(disableKey)) {
                            AdLog.i(this, "跳过停用广告位 " + getPlatformName(rewardPlatforms[i]) + " " + disableKey);
                            continue;
                        }
                        if (loadRewardItem(i, j, array, rewardPlatforms, now)) {
                            loadedCnt++;
                        }


                        if ((!logicExclusive && loadedCnt > 0) || (logicExclusive && (loadedCnt == array.length()))) {
                            shouldBreak = true;
                            break;
                        }
                    }
                    if (shouldBreak) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public long getFailedTime(AdType adType, int adPlatform, String adId) {
        long errTime = -1;
        Long time = this.failedAds.get(adType.ordinal() + "_" + adPlatform + "_" + AdUtils.normalize(adId));
        if (time != null) {
            errTime = time.longValue();
        }
        return errTime;
    }


    public boolean loadRewardItem(int platformIndex, int adIndex, JSONArray array, int[] rewardPlatforms, long now) {
        boolean loaded = false;
        try {
            String adId = array.getString(adIndex);
            Long lastTime = lastInitTimes.get(String.valueOf(rewardPlatforms[platformIndex]) + "_" + adId);
            if (platformIndex == 0) {
                AdLog.i(this, "检查激励视频 " + getPlatformName(rewardPlatforms[platformIndex]) + " " + adId);
            }
            if (lastTime == null) {
                initRewardPlatform(rewardPlatforms[platformIndex], platformIndex, adId);
                lastInitTimes.put(String.valueOf(rewardPlatforms[platformIndex]) + "_" + adId, now);
                loaded = true;
                return loaded;
            }
            long diff = now - lastTime;
            if (diff < rewardCheckInterval && diff > 0) {
                AdLog.i(this, "正在初始化的激励视频还在3s内");
                loaded = true;
                return loaded;
            }
            if (hasLoadedRewardItem(rewardPlatforms[platformIndex], adId, true)) {
                loaded = true;
                return loaded;
            }

            //未加载成功
            long errTime = getFailedTime(AdType.REWARDVIDEO, rewardPlatforms[platformIndex], adId);
            if (errTime == -1) {
                if (diff > 5 * 60 * 1000) {//5min
                    AdLog.i(this, "上次初始化无反馈 时间>5min 重新初始化激励视频 " + getPlatformName(rewardPlatforms[platformIndex]) + " " + adId);
                    initRewardPlatform(rewardPlatforms[platformIndex], platformIndex, adId);
                    lastInitTimes.put(String.valueOf(rewardPlatforms[platformIndex]) + "_" + adId, now);
                    failedAds.remove(AdType.REWARDVIDEO.ordinal() + "_" + rewardPlatforms[platformIndex] + "_" + AdUtils.normalize(adId));
                    loaded = true;
                }
            } else if (now - errTime > 10 * 60 * 1000) {//失败10分钟后才重新初始化
                AdLog.i(this, "广告加载异常 时间>10min 重新初始化激励视频 " + getPlatformName(rewardPlatforms[platformIndex]) + " " + adId);
                initRewardPlatform(rewardPlatforms[platformIndex], platformIndex, adId);
                lastInitTimes.put(String.valueOf(rewardPlatforms[platformIndex]) + "_" + adId, now);
                failedAds.remove(AdType.REWARDVIDEO.ordinal() + "_" + rewardPlatforms[platformIndex] + "_" + AdUtils.normalize(adId));
                loaded = true;
            }

            if (platformIndex != rewardPlatforms.length - 1) {
                AdLog.i(this, "检查下一个激励视频 " + getPlatformName(rewardPlatforms[platformIndex + 1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loaded;
    }


    public void disableStaleAds() {
        try {
            if (loadedAds == null || loadedAds.isEmpty()) {
                return;
            }
            String[] adKeys = loadedAds.keySet().toArray(new String[0]);

            for (String key : adKeys) {
                //超时判定为已失效，禁用广告平台
                Long lastTime = loadedAds.get(key);
                long diff = lastTime == null ? 0 : System.currentTimeMillis() - lastTime;
                if (lastTime != null && diff > loadedTimeoutMs) {
                    String adValues[] = key.split("_");
                    int adtype = AdUtils.parseInt(adValues[0]);
                    if (adtype == AdType.BANNER.ordinal()) {
                        continue;
                    }
                    int platform = AdUtils.parseInt(adValues[1]);
                    disabledPlatforms.add(platform);
                    AdLog.i(this, "禁用 " + getPlatformName(platform) + " 等候时间 " + diff + "ms");
                    AdEventReport ad = new AdEventReport();
                    ad.adType = adtype;
                    ad.adPlatform = platform;
                    ad.adPlace = -1;
                    ad.expired = 1;
                    ad.adIndex = -1;
                    AdTracker.report(ad);
                    loadedAds.remove(key);
                    AdType adt = null;
                    if (adtype == AdType.REWARDVIDEO.ordinal()) {
                        adt = AdType.REWARDVIDEO;
                    } else if (adtype == AdType.INTERSTITIAL.ordinal()) {
                        adt = AdType.INTERSTITIAL;
                    } else if (adtype == AdType.BANNER.ordinal()) {
                        adt = AdType.BANNER;
                    }
                    if (adt != null && countLoadedAds(adt) == 0) {
                        notifyAdStatus(adt);//通知游戏
                        AdLog.i(this, "通知游戏 " + adtype + " 没广告了");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showBannerAd() {
        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bannerVisible = true;
                int[] bannerPlatforms = getBannerPlatforms();
                for (int i = 0; i < bannerPlatforms.length; i++) {
                    String key = AdType.BANNER.ordinal() + "#" + bannerPlatforms[i] + "#";
                    if (disabledKeys.contains(key)) {
                        AdLog.i(this, "跳过检查停用广告 " + getPlatformName(bannerPlatforms[i]));
                        continue;
                    }

                    if (hasLoadedBanner(bannerPlatforms[i])) {//取第1个可用广告
                        if (bannerPlatforms[i] == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                            AdMobManager.getInstance().showNativeBanner(i);
                        } else if (bannerPlatforms[i] == AdPlatform.ADMOB_BANNER.getValue()) {
                            AdMobManager.getInstance().showBanner(i);
                        } else if (bannerPlatforms[i] == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                            FacebookAdsManager.getInstance().showNativeBanner(i);
                        } else if (bannerPlatforms[i] == AdPlatform.FBADS_BANNER.getValue()) {
                            FacebookAdsManager.getInstance().showBanner(i);
                        } else if (bannerPlatforms[i] == AdPlatform.APPLOVIN_BANNER.getValue()) {
                            AppLovinAdManager.getInstance().showBanner(i);
                        } else if (bannerPlatforms[i] == AdPlatform.MOPUB_BANNER.getValue()) {
                            MoPubManager.getInstance().showBanner(i);
                        } else if (bannerPlatforms[i] == AdPlatform.TTSDK_BANNER.getValue()) {
                            TtSdkManager.getInstance().showBanner(i);
                        } else if (bannerPlatforms[i] == AdPlatform.ADX_BANNER.getValue()) {
                            AdxManager.getInstance().showBanner(i);
                        } else {
                            continue;
                        }
                        break;
                    }
                }
            }
        });

    }

    /**
     * 播放插屏广告
     */
    public void showInterstitialAd() {
        if (shouldWaitForInterval(AdType.INTERSTITIAL)) {
            adsListener.onClose(AdType.INTERSTITIAL, AdPlatform.NOAD);
            return;
        }
        attachPlaceholderView();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] interstitialPlatforms = getInterstitialPlatforms();
                boolean showFlag = false;
                for (int i = 0; i < interstitialPlatforms.length; i++) {
                    String key = AdType.INTERSTITIAL.ordinal() + "#" + interstitialPlatforms[i] + "#";
                    if (disabledKeys.contains(key)) {
                        AdLog.i(this, "跳过停用广告 " + getPlatformName(interstitialPlatforms[i]));
                        continue;
                    }
                    if (hasLoadedInterstitial(interstitialPlatforms[i])) {
                        if (interstitialPlatforms[i] == AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue()) {
                            AdMobManager.getInstance().showNativeInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.ADMOB_INTERSTITIAL.getValue()) {
                            AdMobManager.getInstance().showInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.FBADS_INTERSTITIAL.getValue()) {
                            FacebookAdsManager.getInstance().showInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.FBADS_NATIVEINTERSTITIAL.getValue()) {
                            FacebookAdsManager.getInstance().showNativeInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.UNITYADS_VIDEO.getValue()) {
                            UnityAdsManager.getInstance().showInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.ADMOB_VIDEOINTERSTITIAL.getValue()) {
                            AdMobManager.getInstance().showVideoInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.APPLOVIN_INTERSTITIAL.getValue()) {
                            AppLovinAdManager.getInstance().showInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.VUNGLE_INTERSTITIAL.getValue()) {
                            VungleManager.getInstance().showInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.IRONSOURCE_INTERSTITIAL.getValue()) {
                            IronSourceManager.getInstance().showInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.TTSDK_INTERSTITIAL.getValue()) {
                            TtSdkManager.getInstance().showInterstitial(i);
                        } else if (interstitialPlatforms[i] == AdPlatform.TTSDK_FSINTERSTITIAL.getValue()) {
                            TtSdkManager.getInstance().showFullscreenInterstitial();
                        } else if (interstitialPlatforms[i] == AdPlatform.ADX_INTERSTITIAL.getValue()) {
                            AdxManager.getInstance().showInterstitial(i);
                        } else {
                            continue;
                        }
                        showFlag = true;
                        break;
                    }
                }
                if (!showFlag) {
                    //No Fill 统计点
                    adCallback.onAdClosed(AdType.INTERSTITIAL, AdPlatform.NOAD);
                    AdLog.i(this, "显示 插屏 " + getPlatformName(AdPlatform.NOAD.getValue()));
                    AdEventReport ad = new AdEventReport();
                    ad.adPlace = FYAdSDK.this.adPlace;
                    ad.noFill = 1;
                    ad.adType = AdType.INTERSTITIAL.ordinal() + 1000;//标记无广告
                    AdTracker.report(ad);
                }
            }
        });
    }

    /**
     * 播放奖励视频广告
     */
    public void showRewardeVideodAd(final String... adIds) {
        try {
            if (shouldWaitForInterval(AdType.REWARDVIDEO, adIds)) {
                adsListener.onClose(AdType.REWARDVIDEO, AdPlatform.NOAD);
                return;
            }
            rewardResult = 0;
            attachPlaceholderView();
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int[] rewardPlatforms = getRewardPlatforms();
                    boolean showFlag = false;
                    for (int i = 0; i < rewardPlatforms.length; i++) {
                        try {
                            String key = "";
                            if (rewardPlatforms[i] == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            } else if (rewardPlatforms[i] == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            } else if (rewardPlatforms[i] == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            } else if (rewardPlatforms[i] == AdPlatform.APPLOVIN_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            } else if (rewardPlatforms[i] == AdPlatform.VUNGLE_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            } else if (rewardPlatforms[i] == AdPlatform.IRONSOURCE_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            } else if (rewardPlatforms[i] == AdPlatform.MOPUB_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            } else if (rewardPlatforms[i] == AdPlatform.TTSDK_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            } else if (rewardPlatforms[i] == AdPlatform.ADX_REWARDVIDEO.getValue()) {
                                key = CipherUtils.decrypt("");
                            }
                            Object obj = adParams.get(key);
                            JSONArray array;
                            if (obj instanceof String) {
                                array = new JSONArray();
                                array.put((String) obj);
                            } else {
                                array = (JSONArray) obj;
                            }
                            if (array == null || array.length() == 0) {
                                continue;
                            }
                            long now = System.currentTimeMillis();
                            boolean showAdId = false;
                            for (int j = 0; j < array.length(); j++) {
                                String disableKey = AdType.REWARDVIDEO.ordinal() + "#" + rewardPlatforms[i] + "#" + AdUtils.normalize(array.getString(j));
                                if (disabledKeys.contains(disableKey)) {
                                    AdLog.i(this, "跳过停用广告位 " + getPlatformName(rewardPlatforms[i]) + " " + disableKey);
                                    continue;
                                }
                                String adId = array.getString(j);
                                //独占广告只匹配指定的广告位

                                if (adIds != null && adIds.length > 0) {
                                    if (AdUtils.getIntOrZero(exclusiveFlags, String.valueOf(rewardPlatforms[i])) == 1 && AdUtils.getIntOrZero(exclusiveFlags, String.valueOf(rewardPlatforms[i]) + "_exclusive") == 1 &&
                                            !AdUtils.normalize(adIds[0]).equalsIgnoreCase(adId)) {
                                        continue;
                                    }
                                }
                                if (hasLoadedRewardItem(rewardPlatforms[i], adId)) {
                                    if (rewardPlatforms[i] == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                                        FacebookAdsManager.getInstance().showRewardVideo(i, adId);
                                    } else if (rewardPlatforms[i] == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                                        UnityAdsManager.getInstance().showRewardVideo(i);
                                    } else if (rewardPlatforms[i] == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                                        AdMobManager.getInstance().showRewardVideo(i, adId);
                                    } else if (rewardPlatforms[i] == AdPlatform.APPLOVIN_REWARDVIDEO.getValue()) {
                                        AppLovinAdManager.getInstance().showRewardVideo(i, adId);
                                    } else if (rewardPlatforms[i] == AdPlatform.VUNGLE_REWARDVIDEO.getValue()) {
                                        VungleManager.getInstance().showRewardVideo(i, adId);
                                    } else if (rewardPlatforms[i] == AdPlatform.IRONSOURCE_REWARDVIDEO.getValue()) {
                                        IronSourceManager.getInstance().showRewardVideo(i, adId);
                                    } else if (rewardPlatforms[i] == AdPlatform.MOPUB_REWARDVIDEO.getValue()) {
                                        MoPubManager.getInstance().showRewardVideo(i, adId);
                                    } else if (rewardPlatforms[i] == AdPlatform.TTSDK_REWARDVIDEO.getValue()) {
                                        TtSdkManager.getInstance().showRewardVideo(i, adId);
                                    } else if (rewardPlatforms[i] == AdPlatform.ADX_REWARDVIDEO.getValue()) {
                                        AdxManager.getInstance().showRewardVideo(i, adId);
                                    } else {
                                        continue;
                                    }
                                    showFlag = true;
                                    //sdk_rv_show:平台ID:平台下标
                                    GameAnalytics.addDesignEventWithEventId("sdk_rv_show:" + rewardPlatforms[i] + ":" + i);
                                    showAdId = true;
                                    break;

                                }
                            }
                            if (showAdId) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!showFlag) {
                        //No Fill 统计点
                        adCallback.onAdClosed(AdType.REWARDVIDEO, AdPlatform.NOAD);
                        AdLog.i(this, "显示 激励视频 " + getPlatformName(AdPlatform.NOAD.getValue()));
                        AdEventReport ad = new AdEventReport();
                        ad.adPlace = FYAdSDK.this.adPlace;
                        ad.noFill = 1;
                        ad.adType = AdType.REWARDVIDEO.ordinal() + 1000;//标记无广告
                        AdTracker.report(ad);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean shouldWaitForInterval(final AdType type, final String... adIds) {
        if (playIntervals != null) {
            int waitTime = playIntervals[type.ordinal()];
            if (lastShowTimes != null) {
                long waited = System.currentTimeMillis() - lastShowTimes[type.ordinal()];
                if (waitTime >= waited) {
                    AdLog.i(this, "不播放广告 需等待时间" + waitTime + "ms 现已等待" + waited + "ms");

                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (adIds != null && adIds.length > 0) {
                                notifyAdStatus(type);//通知剩余的独占广告
                            } else {
                                notifyAdStatus(type);//通知下游有广告
                            }

                        }
                    }, waitTime, TimeUnit.MILLISECONDS);
                    return true;
                }
            }
        }
        return false;
    }


    public boolean isLoadedBanner() {
        int[] bannerPlatforms = getBannerPlatforms();
        boolean flag = false;
        for (int i = 0; i < bannerPlatforms.length; i++) {
            flag = hasLoadedBanner(bannerPlatforms[i]);
            if (flag) {
                break;
            }
        }
        return flag;
    }

    public boolean isLoadedInterstitial() {
        int[] interstitialPlatforms = getInterstitialPlatforms();
        boolean flag = false;
        for (int i = 0; i < interstitialPlatforms.length; i++) {
            flag = hasLoadedInterstitial(interstitialPlatforms[i]);
            if (flag) {
                break;
            }
        }
        return flag;
    }

    /**
     * 是否有激励视频可用
     *
     * @return
     */
    public boolean isLoadedReawrdVideo() {
        boolean flag = false;
        for (String key : loadedAds.keySet()) {
            if (key.startsWith(AdType.REWARDVIDEO.ordinal() + "_")) {
                AdLog.i(this, "isLoadedReawrdVideo " + key);
                flag = true;
                break;
            }
        }
        return flag;
    }

    public boolean hasLoadedBanner(int adPlatform) {
        boolean flag = false;
        //判断后缀
        for (String key : loadedAds.keySet()) {
            if (key.endsWith("_" + adPlatform + "_")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public boolean hasLoadedInterstitial(int adPlatform) {
        boolean flag = false;
        //判断后缀
        for (String key : loadedAds.keySet()) {
            if (key.endsWith("_" + adPlatform + "_")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public boolean hasLoadedRewardItem(int adPlatform, String adId, boolean regexMatch) {
        boolean flag = false;
        for (String key : loadedAds.keySet()) {
            if (regexMatch) {
                if (key.matches(".*?_" + adPlatform + "_" + adId + ".*?")) {
                    flag = true;
                    break;
                }
            } else {
                if (key.endsWith("_" + adPlatform + "_" + adId)) {// 精确匹配 advalue_advalue_adId
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public boolean hasLoadedRewardItem(int adPlatform, String adId) {
        return hasLoadedRewardItem(adPlatform, adId, false);
    }


    public void closeBannerAd() {
        bannerVisible = false;
        if (bannerPlatform == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
            AdMobManager.getInstance().hideNativeBanner();
        } else if (bannerPlatform == AdPlatform.ADMOB_BANNER.getValue()) {
            AdMobManager.getInstance().hideBanner();
        } else if (bannerPlatform == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
            FacebookAdsManager.getInstance().hideNativeBanner();
        } else if (bannerPlatform == AdPlatform.FBADS_BANNER.getValue()) {
            FacebookAdsManager.getInstance().hideBanner();
        } else if (bannerPlatform == AdPlatform.APPLOVIN_BANNER.getValue()) {
            AppLovinAdManager.getInstance().hideBanner();
        } else if (bannerPlatform == AdPlatform.MOPUB_BANNER.getValue()) {
            MoPubManager.getInstance().hideBanner();
        } else if (bannerPlatform == AdPlatform.ADX_BANNER.getValue()) {
            AdxManager.getInstance().hideBanner();
        }
    }

    public int getBannerPlatform() {
        return bannerPlatform;
    }

    public void setBannerPlatform(int adPlatform) {
        bannerPlatform = adPlatform;
        AdLog.d(this, "NOW AdPlatformBanner " + bannerPlatform);
    }

    public void setInterstitialPlatform(int adPlatform) {
        interstitialPlatform = adPlatform;
        AdLog.d(this, "NOW AdPlatformInterstitial " + interstitialPlatform);
    }

    public int getRewardPlatform() {
        return rewardPlatform;
    }

    public void setRewardPlatform(int adPlatform) {
        rewardPlatform = adPlatform;
        AdLog.d(this, "NOW AdPlatformReawrdVideo " + rewardPlatform);
    }

    /**
     * 获取广告位
     *
     * @return
     */
    public int getAdPlace() {
        return adPlace;
    }

    public void setAdPlace(int adPlace) {
        this.adPlace = adPlace;
    }


    public List<View> getChildViews(View parent) {
        List<View> viewsList = new ArrayList<>();
        if (!(parent instanceof ViewGroup)) {
            return viewsList;
        }
        ViewGroup vg = (ViewGroup) parent;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View tempView = vg.getChildAt(i);
            viewsList.add(tempView);
            viewsList.addAll(getChildViews(tempView));
        }
        return viewsList;
    }


    public String getPlatformName(int which) {
        try {
            return AdPlatform.values()[which + 1].name();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean paused = false;//app pause

    public boolean isLog() {
        return logEnabled;
    }

    public boolean isTest() {
        return TEST_MODE;
    }


    public void onPause(Activity activity) {
        AdLog.d(this, "onPause stop all job");
        if (enabledPlatforms.contains(AdPlatform.IRONSOURCE.getValue())) {
            IronSourceManager.getInstance().pause(activity);
        }
        paused = true;
        PrefsStore.putLong(activity, "config", "onPauseTime", System.currentTimeMillis());
        needReinit = false;
    }

    public Activity getActivity() {
        return currentActivity;
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
        paused = false;
        try {
            long pauseTime = PrefsStore.getLong(activity, "config", "onPauseTime");
            long initTime = PrefsStore.getLong(activity, "config", "initTime");
            long now = System.currentTimeMillis();
            long bgTime = now - pauseTime;
            boolean needReload = false;
            if (pauseTime != 0 && (bgTime > loadedTimeoutMs || bgTime < 0) && (now - initTime > loadedTimeoutMs && initTime != 0)) {
                AdLog.i(this, "后台时间" + bgTime + "大于" + loadedTimeoutMs + "广告sdk重新初始化");
                PrefsStore.putLong(currentActivity, "config", "onPauseTime", 0);
                needReinit = true;
                needReload = true;
            } else {
                int[] interstitialPlatforms = getInterstitialPlatforms();
                int[] bannerPlatforms = getBannerPlatforms();
                int[] rewardPlatforms = getRewardPlatforms();
                if ((interstitialPlatforms.length == 0 && interstitialInitReady) || (rewardPlatforms.length == 0 && rewardInitReady)) {
                    AdLog.i(this, "后台时间" + bgTime + "小于" + loadedTimeoutMs + "但所有广告禁用了,广告sdk重新初始化");
                    needReinit = true;
                    needReload = true;
                }
            }

            if (pauseTime != 0 && (bgTime > 5 * 60 * 1000) && (now - initTime > 5 * 60 * 1000)) {//检测无可用值
                boolean hasRewardVideo = isLoadedReawrdVideo();
                boolean hasInterstitial = isLoadedInterstitial();
                if (!hasRewardVideo || !hasInterstitial) {
                    AdLog.i(this, "无可用插屏、激励视频广告SDK重新初始化");
                    needReload = true;
                }
            }

            if (needReload) {
                AppInfo.getInstance().setSessionTime(String.valueOf(System.currentTimeMillis() / 1000));
                try {
                    scheduler.shutdownNow();
                } catch (Exception e) {
                }
                scheduler = Executors.newScheduledThreadPool(8);
                disableStaleAds();
                needReinit = true;
                clearLoadState();
                //恢复默认
                bannerLoaded = false;
                interstitialLoaded = false;
                rewardLoaded = false;

                //关闭banner
                closeBannerAd();

                //按广告SDK执行onResume
                if (enabledPlatforms.contains(AdPlatform.ADMOB.getValue())) {
                    AdMobManager.getInstance().resume();
                }
                if (enabledPlatforms.contains(AdPlatform.FBADS.getValue())) {
                    FacebookAdsManager.getInstance().resume();
                }
                if (enabledPlatforms.contains(AdPlatform.UNITYADS.getValue())) {
                    UnityAdsManager.getInstance().resume();
                }
                if (enabledPlatforms.contains(AdPlatform.APPLOVIN.getValue())) {
                    AppLovinAdManager.getInstance().release();
                }
                if (enabledPlatforms.contains(AdPlatform.MOPUB.getValue())) {
                    MoPubManager.getInstance().resume();
                }
                if (enabledPlatforms.contains(AdPlatform.TTSDK.getValue())) {
                    TtSdkManager.getInstance().resume();
                }
                if (enabledPlatforms.contains(AdPlatform.ADX.getValue())) {
                    AdxManager.getInstance().resume();
                }

                PrefsStore.putLong(currentActivity, "config", "initTime", System.currentTimeMillis());
                initAdSdks();
            }
            AdLog.d(this, "onResume use time " + (System.currentTimeMillis() - now));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (enabledPlatforms.contains(AdPlatform.IRONSOURCE.getValue())) {
                IronSourceManager.getInstance().resume(activity);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void clearLoadState() {
        try {
            this.lastInitTimes.clear();
            this.loadedAds.clear();
            disabledPlatforms.clear();
            disabledKeys.clear();
        } catch (Exception e) {
            try {
                disabledPlatforms = Collections.synchronizedSet(new HashSet<Integer>(20));
            } catch (Exception e2) {
            }
        }
    }


    public void saveServerConfig(String config, boolean applyFlag) {
        try {
            String ver = AppInfo.getInstance().getVersionCode();
            String key = "ad_v2_" + ver;
            String oldStr = PrefsStore.getString(currentActivity, "config", key);
            if (AdUtils.isEmpty(oldStr) || !HashUtils.hash(oldStr).equals(HashUtils.hash(config))) {
                PrefsStore.putString(currentActivity, "config", key, CipherUtils.encrypt(config));
                AdLog.i(this, "load Server config");
                if (applyFlag) {
                    applyConfig();
                }
            }
        } catch (Exception e) {
        }
    }


    public JSONObject loadLocalConfig() {
        JSONObject json = null;
        try {
            String str = AdUtils.readAsset(currentActivity, CipherUtils.decrypt(""), "UTF-8");
            str = CipherUtils.decrypt(str);
            json = new JSONObject(str);
        } catch (Exception e) {
            AdLog.d(this, "加载本地配置异常 " + e.getMessage());
        }
        return json;
    }

    public JSONObject loadServerConfig() {
        JSONObject json = null;
        try {
            String ver = AppInfo.getInstance().getVersionCode();
            String key = "ad_v2_" + ver;
            String gameJsonStr = PrefsStore.getString(currentActivity, "config", key);
            if (!AdUtils.isEmpty(gameJsonStr)) {
                String str = CipherUtils.decrypt(gameJsonStr);
                json = new JSONObject(str);
            }
        } catch (Exception e) {
            AdLog.d(this, "加载服务器配置异常 " + e.getMessage());
        }
        return json;
    }

    public void applyConfig() {
        try {
            JSONObject gameJson = loadServerConfig();
            if (gameJson == null) {
                gameJson = localConfig;
                AdLog.d(this, "加载本地配置");
            } else {
                localConfig = null;
                AdLog.d(this, "加载服务返回配置");
            }
            if (gameJson != null) {
                //应用初始化
                if (gameJson.has("gameId")) {
                    AppInfo.getInstance().setGameId(gameJson.getInt("gameId"));
                }
                JSONObject section = gameJson.optJSONObject("checkTime");
                if (section != null) {
                    bannerCheckInterval = section.getInt(String.valueOf(AdType.BANNER.ordinal()));
                    interstitialCheckInterval = section.getInt(String.valueOf(AdType.INTERSTITIAL.ordinal()));
                    rewardCheckInterval = section.getInt(String.valueOf(AdType.REWARDVIDEO.ordinal()));
                }


                if (gameJson.has("userMaxRequestTimes")) {
                    section = gameJson.getJSONObject("userMaxRequestTimes");
                    if (section != null) {
                        StringBuilder times = new StringBuilder();
                        times.append("广告请求次数上限 ");
                        for (AdPlatform platform : AdPlatform.values()) {
                            if (!section.has(String.valueOf(platform.getValue()))) {
                                continue;
                            }
                            Integer value = section.getInt(String.valueOf(platform.getValue()));
                            if (value != null) {
                                maxRequestTimes.put(platform.getValue(), value);
                                times.append(getPlatformName(platform.getValue()) + ": " + value + " ");
                            }
                        }
                        AdLog.i(this, times.toString());
                    }
                }
                if (gameJson.has("fbLoadInterval")) {
                    fbLoadInterval = gameJson.getInt("fbLoadInterval");
                }
                if (gameJson.has("loadErrorRetry")) {
                    loadErrorRetry = gameJson.getBoolean("loadErrorRetry");
                }
                if (gameJson.has("isInCn")) {
                    isInCn = gameJson.getBoolean("isInCn");
                }
                if (gameJson.has("maxClickTimes")) {
                    maxClickTimes = gameJson.getInt("maxClickTimes");
                }
                //广告播放间隔
                section = gameJson.optJSONObject("playInterval");
                if (section != null) {
                    playIntervals = new int[]{-1, -1, -1};
                    playIntervals[AdType.BANNER.ordinal()] = section.getInt(String.valueOf(AdType.BANNER.ordinal()));
                    playIntervals[AdType.INTERSTITIAL.ordinal()] = section.getInt(String.valueOf(AdType.INTERSTITIAL.ordinal()));
                    playIntervals[AdType.REWARDVIDEO.ordinal()] = section.getInt(String.valueOf(AdType.REWARDVIDEO.ordinal()));
                    AdLog.i(this, "广告展示间隔 Banner " + playIntervals[0] + " 插屏 " + playIntervals[1] + " 激励视频 " + playIntervals[2] + " fb激励视频 " + fbLoadInterval);
                }
                //广告延迟初始化平台
                section = gameJson.optJSONObject("delayInit");
                if (section != null) {
                    int delayFlag = section.getInt(String.valueOf(AdType.BANNER.ordinal()));
                    if (delayFlag == 1 && !bannerInitReady) {
                        adInitCtrl(AdType.BANNER, false);
                    } else {
                        bannerInitReady = true;
                    }
                    delayFlag = section.getInt(String.valueOf(AdType.INTERSTITIAL.ordinal()));
                    if (delayFlag == 1 && !interstitialInitReady) {
                        adInitCtrl(AdType.INTERSTITIAL, false);
                    } else {
                        interstitialInitReady = true;
                    }
                    delayFlag = section.getInt(String.valueOf(AdType.REWARDVIDEO.ordinal()));
                    if (delayFlag == 1 && !rewardInitReady) {
                        adInitCtrl(AdType.REWARDVIDEO, false);
                    } else {
                        rewardInitReady = true;
                    }
                } else {
                    bannerInitReady = true;
                    interstitialInitReady = true;
                    rewardInitReady = true;
                }
                //广告参数
                adParams = gameJson.getJSONObject("adParams");
                if (adParams != null) {
                    JSONObject adSequeue = adParams.getJSONObject("adSequeue");
                    try {
                        String value = AdUtils.getSystemProperty("fy.seq." + AppInfo.getInstance().getPackageName().substring(AppInfo.getInstance().getPackageName().lastIndexOf(".") + 1));
                        if (!AdUtils.isEmpty(value)) {
                            adSequeue = new JSONObject(value);
                            AdLog.i(this, "使用debug广告顺序");
                        } else {
                            AdLog.i(this, "使用正常广告顺序");
                        }
                    } catch (Exception e) {
                        AdLog.i(this, "获取debug顺序异常");
                    }
                    if (adSequeue != null) {
                        JSONArray arrays = adSequeue.getJSONArray(String.valueOf(AdType.BANNER.ordinal()));
                        if (arrays != null && arrays.length() > 0) {
                            bannerPriority = new int[arrays.length()];
                            for (int i = 0; i < arrays.length(); i++) {
                                bannerPriority[i] = arrays.getInt(i);
                                if (bannerPriority[i] == AdPlatform.ADMOB_BANNER.getValue() || bannerPriority[i] == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                                    enabledPlatforms.add(AdPlatform.ADMOB.getValue());
                                } else if (bannerPriority[i] == AdPlatform.FBADS_BANNER.getValue() || bannerPriority[i] == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                                    enabledPlatforms.add(AdPlatform.FBADS.getValue());
                                } else if (bannerPriority[i] == AdPlatform.APPLOVIN_BANNER.getValue()) {
                                    enabledPlatforms.add(AdPlatform.APPLOVIN.getValue());
                                } else if (bannerPriority[i] == AdPlatform.MOPUB_BANNER.getValue()) {
                                    enabledPlatforms.add(AdPlatform.MOPUB.getValue());
                                } else if (bannerPriority[i] == AdPlatform.TTSDK_BANNER.getValue()) {
                                    enabledPlatforms.add(AdPlatform.TTSDK.getValue());
                                } else if (bannerPriority[i] == AdPlatform.ADX_BANNER.getValue()) {
                                    enabledPlatforms.add(AdPlatform.ADX.getValue());
                                }
                            }
                        } else {
                            bannerPriority = new int[]{};
                        }

                        arrays = adSequeue.getJSONArray(String.valueOf(AdType.INTERSTITIAL.ordinal()));
                        if (arrays != null && arrays.length() > 0) {
                            interstitialPriority = new int[arrays.length()];
                            for (int i = 0; i < arrays.length(); i++) {
                                interstitialPriority[i] = arrays.getInt(i);
                                if (interstitialPriority[i] == AdPlatform.ADMOB_INTERSTITIAL.getValue() || interstitialPriority[i] == AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue() || interstitialPriority[i] == AdPlatform.ADMOB_VIDEOINTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.ADMOB.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.FBADS_INTERSTITIAL.getValue() || interstitialPriority[i] == AdPlatform.FBADS_NATIVEINTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.FBADS.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.UNITYADS_VIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.UNITYADS.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.APPLOVIN_INTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.APPLOVIN.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.VUNGLE_INTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.VUNGLE.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.IRONSOURCE_INTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.IRONSOURCE.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.MOPUB_INTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.MOPUB.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.TTSDK_INTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.TTSDK.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.TTSDK_FSINTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.TTSDK.getValue());
                                } else if (interstitialPriority[i] == AdPlatform.ADX_INTERSTITIAL.getValue()) {
                                    enabledPlatforms.add(AdPlatform.ADX.getValue());
                                }
                            }
                        } else {
                            interstitialPriority = new int[]{};
                        }

                        arrays = adSequeue.getJSONArray(String.valueOf(AdType.REWARDVIDEO.ordinal()));
                        if (arrays != null && arrays.length() > 0) {
                            rewardPriority = new int[arrays.length()];
                            for (int i = 0; i < arrays.length(); i++) {
                                rewardPriority[i] = arrays.getInt(i);
                                if (rewardPriority[i] == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.ADMOB.getValue());
                                } else if (rewardPriority[i] == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.FBADS.getValue());
                                } else if (rewardPriority[i] == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.UNITYADS.getValue());
                                } else if (rewardPriority[i] == AdPlatform.APPLOVIN_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.APPLOVIN.getValue());
                                } else if (rewardPriority[i] == AdPlatform.VUNGLE_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.VUNGLE.getValue());
                                } else if (rewardPriority[i] == AdPlatform.IRONSOURCE_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.IRONSOURCE.getValue());
                                } else if (rewardPriority[i] == AdPlatform.MOPUB_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.MOPUB.getValue());
                                } else if (rewardPriority[i] == AdPlatform.TTSDK_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.TTSDK.getValue());
                                } else if (rewardPriority[i] == AdPlatform.ADX_REWARDVIDEO.getValue()) {
                                    enabledPlatforms.add(AdPlatform.ADX.getValue());
                                }

                            }
                        } else {
                            rewardPriority = new int[]{};
                        }
                    }
                    String key = CipherUtils.decrypt("");//排它标识
                    if (adParams.has(key)) {
                        this.exclusiveFlags = AdUtils.getJsonObject(adParams, key);
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append("是否使用测试参数:" + (TEST_MODE ? "是" : "否") + " ");
                    //fb
                    key = CipherUtils.decrypt("");
                    Object obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        fbInterstitialId = (String) obj;
                        builder.append(" FB_INTERSTITIAL_ID:" + fbInterstitialId);
                    }
                    key = CipherUtils.decrypt("");
                    builder.append(" FB_REWARDVIDEO_ID:");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        builder.append((String) obj);
                    } else if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        for (int i = 0; i < array.length(); i++) {
                            builder.append(" " + array.getString(i));
                        }
                    }

                    if (TEST_MODE) {
                        adParams.put(CipherUtils.decrypt(""), "ca-app-pub-3940256099942544/5224354917");
                        adParams.put(CipherUtils.decrypt(""), "/6499/example/rewarded-video");
                        adParams.put(CipherUtils.decrypt(""), "901121430");
                    } else {
                        //admob
                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            admobAppId = (String) obj;
                            builder.append(" ADMOB_APP_ID:" + admobAppId);
                        }

                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            admobBannerId = (String) obj;
                            builder.append(" ADMOB_BANNER_ID:" + admobBannerId);
                        }

                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            admobNativeBannerId = (String) obj;
                            builder.append(" ADMOB_NATIVE_BANNER_ID:" + admobNativeBannerId);
                        }

                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            admobInterstitialId = (String) obj;
                            builder.append(" ADMOB_INTERSTITIAL_ID:" + admobInterstitialId);
                        }

                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            admobVideoInterstitialId = (String) obj;
                            builder.append(" ADMOB_VIDEO_INTERSTITIAL_ID:" + admobVideoInterstitialId);
                        }

                        builder.append(" ADMOB_REWARDVIDEO_ID:");
                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            builder.append((String) obj);
                        } else if (obj instanceof JSONArray) {
                            JSONArray array = (JSONArray) obj;
                            for (int i = 0; i < array.length(); i++) {
                                builder.append(" " + array.getString(i));
                            }
                        }


                        //tt sdk
                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            ttsdkAppId = (String) obj;
                            builder.append(" TTSDK_APPID:" + ttsdkAppId);
                        }

                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            ttsdkBannerId = (String) obj;
                            builder.append(" TTSDK_BANNER_ID:" + ttsdkBannerId);
                        }

                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            ttsdkInterstitialId = (String) obj;
                            builder.append(" TTSDK_INTERSTITIAL_ID:" + ttsdkInterstitialId);
                        }

                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            ttsdkFullscreenInterstitialId = (String) obj;
                            builder.append(" TTSDK_FULLSCREEN_INTERSTITIAL_ID:" + ttsdkFullscreenInterstitialId);
                        }

                        builder.append(" TTSDK_REWARDVIDEO_ID:");
                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            builder.append((String) obj);
                        } else if (obj instanceof JSONArray) {
                            JSONArray array = (JSONArray) obj;
                            for (int i = 0; i < array.length(); i++) {
                                builder.append(" " + array.getString(i));
                            }
                        }

                        //adx
                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            adxBannerId = (String) obj;
                            builder.append(" ADX_BANNER_ID:" + adxBannerId);
                        }

                        key = CipherUtils.decrypt("");
                        obj = AdUtils.getOpt(adParams, key);
                        if (obj instanceof String) {
                            adxInterstitialId = (String) obj;
                            builder.append(" ADX_INTERSTITIAL_ID:" + adxInterstitialId);
                        }
                    }
                    builder.append(" ADX_REWARDVIDEO_ID:");
                    key = CipherUtils.decrypt("");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        builder.append((String) obj);
                    } else if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        for (int i = 0; i < array.length(); i++) {
                            builder.append(" " + array.getString(i));
                        }
                    }
                    //UnityAds
                    key = CipherUtils.decrypt("");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        unityGameId = (String) obj;
                        builder.append(" UnityGameId:" + unityGameId);
                    }
                    //ironsource
                    key = CipherUtils.decrypt("");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        ironSourceAppKey = (String) obj;
                        builder.append(" IRONSOURCE_APPKEY:" + ironSourceAppKey);
                    }

                    key = CipherUtils.decrypt("");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        ironSourceBannerId = (String) obj;
                        builder.append(" IRONSOURCE_BANNER_ID:" + ironSourceBannerId);
                    }

                    key = CipherUtils.decrypt("");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        ironSourceInterstitialId = (String) obj;
                        builder.append(" IRONSOURCE_INTERSTITIAL_ID:" + ironSourceInterstitialId);
                    }
                    key = CipherUtils.decrypt("");
                    builder.append(" IRONSOURCE_REWARDVIDEO_ID:");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        builder.append((String) obj);
                    } else if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        for (int i = 0; i < array.length(); i++) {
                            builder.append(" " + array.getString(i));
                        }
                    }
                    //Vungle
                    key = CipherUtils.decrypt("");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        vungleAppId = (String) obj;
                        builder.append(" VUNGLE_APPID:" + vungleAppId);
                    }

                    key = CipherUtils.decrypt("");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        vungleInterstitialId = (String) obj;
                        builder.append(" VUNGLE_INTERSTITIAL_ID:" + vungleInterstitialId);
                    }

                    key = CipherUtils.decrypt("");
                    obj = AdUtils.getOpt(adParams, key);
                    if (obj instanceof String) {
                        vungleRewardVideoId = (String) obj;
                        builder.append(" VUNGLE_REWARDVIDEO_ID:" + vungleRewardVideoId);
                    }
                    adParams.put(CipherUtils.decrypt(""), "applovin_reward_id");
                    builder.append("\n").append(" AppLovin sdk key:" + AdUtils.getMetaData(currentActivity, CipherUtils.decrypt("")));

                    if (TEST_MODE) {
                        AdLog.i(this, "是否使用测试参数:是");
                    } else {
                        AdLog.i(this, builder.toString());
                    }
                }

                StringBuilder builder = new StringBuilder("广告优先级顺序 \n");
                builder.append("Banner ");
                for (int v : bannerPriority) {
                    builder.append(getPlatformName(v) + "> ");
                }
                builder.append("\n");
                builder.append("插屏 ");
                for (int v : interstitialPriority) {
                    builder.append(getPlatformName(v) + "> ");
                }
                builder.append("\n");
                builder.append("激励视频 ");
                for (int v : rewardPriority) {
                    builder.append(getPlatformName(v) + "> ");
                }
                builder.append(" loadErrorRetry ").append(loadErrorRetry).append(" maxClickTimes ").append(maxClickTimes);
                AdLog.i(this, builder.toString());
            }


        } catch (Exception e) {
            e.printStackTrace();
            AdLog.i(this, "加载本地配置出错");
        }
    }

    public void eventLog(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int eventType = 0;
            if (obj.has("eventType")) {
                eventType = obj.getInt("eventType");
            }
            if (eventType == 1) {//paysuccess
                PurchaseEvent pe = new PurchaseEvent();
                pe.eventType = eventType;
                pe.buyMoney = obj.getDouble("buyMoney");
                pe.buyProductName = obj.getString("buyProductName");
                pe.success = 1;
                AdTracker.report(pe);
            }
        } catch (Exception e) {
            AdLog.d(this, e.getMessage());
        }

    }

    public enum AdType {
        BANNER,
        INTERSTITIAL,
        REWARDVIDEO
    }

    public enum AdPlatform {
        NOAD(-1),
        ADMOB(0),
        ADMOB_BANNER(1),
        ADMOB_NATIVEBANNER(2),
        ADMOB_INTERSTITIAL(3),
        ADMOB_NATIVEINTERSTITIAL(4),
        UNITYADS_REWARDVIDEO(5),
        FBADS_NATIVEBANNER(6),
        FBADS_INTERSTITIAL(7),
        FBADS_REWARDVIDEO(8),
        UNITYADS(9),
        FBADS(10),
        UNITYADS_VIDEO(11),
        FBADS_NATIVEINTERSTITIAL(12),
        FBADS_BANNER(13),
        ADMOB_REWARDVIDEO(14),
        ADMOB_VIDEOINTERSTITIAL(15),
        APPLOVIN(16),
        APPLOVIN_BANNER(17),
        APPLOVIN_INTERSTITIAL(18),
        APPLOVIN_REWARDVIDEO(19),
        VUNGLE(20),
        VUNGLE_INTERSTITIAL(21),
        VUNGLE_REWARDVIDEO(22),
        UNITYADS_BANNER(23),
        IRONSOURCE(24),
        IRONSOURCE_BANNER(25),
        IRONSOURCE_INTERSTITIAL(26),
        IRONSOURCE_REWARDVIDEO(27),
        MOPUB(28),
        MOPUB_BANNER(29),
        MOPUB_INTERSTITIAL(30),
        MOPUB_REWARDVIDEO(31),
        TTSDK(32),
        TTSDK_BANNER(33),
        TTSDK_INTERSTITIAL(34),
        TTSDK_REWARDVIDEO(35),
        TTSDK_FSINTERSTITIAL(36),
        ADX(37),
        ADX_BANNER(38),
        ADX_INTERSTITIAL(39),
        ADX_REWARDVIDEO(40);

        private int value;

        AdPlatform(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public AdPlatform resolvePlatform(String mediationAdapterClassName, AdPlatform pl) {
        try {
            if (AdUtils.isEmpty(mediationAdapterClassName)) {
                return pl;
            }
            int adType = AdType.BANNER.ordinal();
            if (pl.name().contains("BANNER")) {
                adType = AdType.BANNER.ordinal();
            } else if (pl.name().contains("INTERSTITIAL") || pl.name().contains("UNITYADS_VIDEO")) {
                adType = AdType.INTERSTITIAL.ordinal();
            } else if (pl.name().contains("REWARDVIDEO")) {
                adType = AdType.REWARDVIDEO.ordinal();
            }
            if (AdUtils.normalize(mediationAdapterClassName).toLowerCase(Locale.US).contains("facebook")) {
                if (adType == AdType.BANNER.ordinal()) {
                    return AdPlatform.FBADS_BANNER;
                } else if (adType == AdType.INTERSTITIAL.ordinal()) {
                    return AdPlatform.FBADS_INTERSTITIAL;
                } else if (adType == AdType.REWARDVIDEO.ordinal()) {
                    return AdPlatform.FBADS_REWARDVIDEO;
                }
            } else if (AdUtils.normalize(mediationAdapterClassName).toLowerCase(Locale.US).contains("ironsource")) {
                if (adType == AdType.BANNER.ordinal()) {
                    return AdPlatform.IRONSOURCE_BANNER;
                } else if (adType == AdType.INTERSTITIAL.ordinal()) {
                    return AdPlatform.IRONSOURCE_INTERSTITIAL;
                } else if (adType == AdType.REWARDVIDEO.ordinal()) {
                    return AdPlatform.IRONSOURCE_REWARDVIDEO;
                }
            } else if (AdUtils.normalize(mediationAdapterClassName).toLowerCase(Locale.US).contains("unity")) {
                if (adType == AdType.BANNER.ordinal()) {
                    return AdPlatform.UNITYADS_BANNER;
                } else if (adType == AdType.INTERSTITIAL.ordinal()) {
                    return AdPlatform.UNITYADS_VIDEO;
                } else if (adType == AdType.REWARDVIDEO.ordinal()) {
                    return AdPlatform.UNITYADS_REWARDVIDEO;
                }
            } else if (AdUtils.normalize(mediationAdapterClassName).toLowerCase(Locale.US).contains("vungle")) {
                if (adType == AdType.INTERSTITIAL.ordinal()) {
                    return AdPlatform.VUNGLE_INTERSTITIAL;
                } else if (adType == AdType.REWARDVIDEO.ordinal()) {
                    return AdPlatform.VUNGLE_REWARDVIDEO;
                }
            }
            AdLog.i(this, "mediationAdapterClassName " + mediationAdapterClassName + " " + pl.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pl;
    }


    public void updateConsent(ConsentStatus status) {
        if (FYAdSDK.getInstance().initDone) {
            if (enabledPlatforms.contains(AdPlatform.ADMOB.getValue())) {
                AdMobManager.getInstance().updateConsent(status);
            }
            if (enabledPlatforms.contains(AdPlatform.ADX.getValue())) {
                AdxManager.getInstance().updateConsent(status);
            }
        }
    }

    public void setAutoShowConsent(boolean autoShow) {
        ConsentManager.getInstance().setConsentFormEnabled(autoShow);
    }

    public void setPrivacyAndTeamService(String privacy, String team) {
        ConsentManager.getInstance().setDocumentUrls(privacy, team);
    }

    public void showConsent(boolean reset) {
        ConsentManager.getInstance().showConsentForm(reset);
    }

    private int bannerSize = 0;

    /**
     * 获取banner的尺寸
     *
     * @return
     */
    public int getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(int size) {
        bannerSize = size;
    }

    public int getBannerHeightPx() {
        int height = 50;
        if (bannerSize != 0) {
            int h = AdUtils.getScreenHeightDp(FYAdSDK.getInstance().getActivity());
            if (h > 400 && h <= 720) {
                height = 50;
            } else if (h > 720) {
                height = 90;
            } else {
                height = 32;
            }
        }
        return AdUtils.dpToPx(FYAdSDK.getInstance().getActivity(), height);
    }


    /**
     * 广告状态变化监听回调
     */
    public interface AdStateListener {
        void onAdLoaded(AdType adType, AdPlatform adPlatform, String adID);

        void onAdLoadFailed(AdType adType, AdPlatform adPlatform, String errorMsg, String adID);

        void onAdShown(AdType adType, AdPlatform adPlatform, String adID, String... extra);

        void onAdClosed(AdType adType, AdPlatform adPlatform);

        void onAdClicked(AdType adType, AdPlatform adPlatform, String adID);

        void onRewardResult(AdType adType, AdPlatform adPlatform, int result);//0 false 1 true

    }

    public interface AdsUtilsListener {
        void onLoaded(AdType adType, AdPlatform adPlatform);

        void onReward(AdType adType, AdPlatform adPlatform, int result); //result 0 false 1 true

        void onImpression(AdType adType, AdPlatform adPlatform);

        void onError(AdType adType, AdPlatform adPlatform, String errorMsg);

        void onClose(AdType adType, AdPlatform adPlatform);

        void onAdStatus(AdType adType, int hasAd, String entryPoint);
    }
}
