/*
 * Coordinates banner, interstitial and rewarded-video ads across the Admob, FB and Unity SDK
 * wrappers through one process-wide instance that the game reaches via getInstance. init stores
 * the activity and loads the cached server config (priorities, check periods, play intervals,
 * request caps). On a worker thread it then starts the platform SDKs and doJob, whose fixed-delay
 * tasks walk each type's priority list and request one platform per tick. The SDKs report back
 * through the internal listener, which keeps adLoadedTime (keys "typeOrdinal_platformValue" mapped
 * to load time) and forwards events to the game listener. Show methods pick the first loaded
 * platform in priority order, request caps and load age move platforms into disableAdPlatform
 * until an onResume reinit clears it, and log events wait in jobQueue for a scheduled sender that
 * retries.
 */
package com.synodex.sdk.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.synodex.sdk.a.utils.HttpUtils;
import com.synodex.sdk.a.utils.MD5Utils;
import com.synodex.sdk.a.utils.SharedPreferencesUtils;
import com.synodex.sdk.a.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state lives in instance fields of the singleton; the ad unit IDs, auto-init flags, current
 * platforms, game listener and log queue are static, so every instance shares them.
 */
public class AdsUtils {

    /**
     * Used for UI-thread posts, meta-data and preference access; onResume replaces it with the
     * resumed activity.
     */
    Activity activity;
    Context baseContext;
    /**
     * Set by initAdParams from meta-data. While true, the log sender still polls jobQueue but
     * drops each entry instead of posting it, and HttpUtils is switched to debug.
     */
    public static boolean TEST_MODE = false;   // 测试模式 测试参数
    static AdsUtils adsUtils;

    /**
     * Defaults kept unless initAdParams finds a non-empty replacement in the server config or
     * manifest meta-data; in test mode initAdParams leaves all of them as they are.
     */
    public static String ADMOB_APP_ID = "ca-app-pub-3940256099942544~3347511713";

    public static String ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static String ADMOB_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    public static String ADMOB_NATIVE_BANNER_ID = "ca-app-pub-3940256099942544/2247696110";
    public static String ADMOB_NATIVE_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/2247696110";
    public static String ADMOB_REWARDVIDEO_ID = "ca-app-pub-3940256099942544/5224354917";
    public static String ADMOB_VIDEO_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * FB placement IDs, replaced by initAdParams from the fy_fb_* keys when those are non-empty.
     */
    public static String BANNER_ID = "YOUR_PLACEMENT_ID";
    public static String NATIVE_BANNER_ID = "YOUR_PLACEMENT_ID";
    public static String INTERSTITIAL_ID = "YOUR_PLACEMENT_ID";
    public static String NATIVE_INTERSTITIAL_ID = "YOUR_PLACEMENT_ID";
    public static String REWARDVIDEO_ID = "YOUR_PLACEMENT_ID";

    /**
     * Replaced by initAdParams from fy_unity_game_id when that value is non-empty.
     */
    public static String unityGameID = "2852079";

    /**
     * When a flag is false, the matching get*Platform returns an empty array, so the scheduler
     * requests nothing of that type, show calls report NOAD and adStatusNotify stays silent. Set
     * through adInitCtrl; loadAdConfig turns a flag off for each type marked 1 in delayInit.
     */
    private static boolean autoInitBanner = true;
    private static boolean autoInitInterstitial = true;
    private static boolean autoInitRewardVideo = true;

    /**
     * 120000 ms is two minutes; the refresh log prints it as 120000 / 1000 / 60 = 2.
     */
    private static int BANNER_IDLE_REFRESH = 120000;   // 多久没点击就刷新新广告
    /**
     * These hold AdPlatform values, -1 meaning none, and are set through the public setters;
     * initBanner and closeBannerAd read the banner one to decide which view to refresh or remove.
     */
    private static int AdPlatformBanner = -1; // 当前有效的banner对应的广告平台
    private static int AdPlatformInterstitial = -1; // 当前有效的插屏对应的广告平台
    private static int AdPlatformReawrdVideo = -1; // 当前有效的激励视频对应的广告平台

    /**
     * Set in init. The internal listener forwards to it without a null check, so init must run
     * before any platform callback arrives.
     */
    static AdsUtilsListener gameListener;    // 游戏侧监听器
    /**
     * Entries are strings "retryCount$json". With capacity 1000, add throws IllegalStateException
     * when the queue is full; logEvent catches that, so the entry is lost.
     */
    static final LinkedBlockingQueue jobQueue = new LinkedBlockingQueue(1000);

    /**
     * Filled by loadAdConfig from userMaxRequestTimes, keyed by platform value; a platform with no
     * entry has no cap.
     */
    private Map<Integer, Integer> maxRequestTimes = new HashMap<Integer, Integer>(); // 广告平台请求次数限制
    /**
     * Counts successful loads per platform, incremented from onLoaded through checkAdRequestTimes
     * and compared against maxRequestTimes.
     */
    private Map<Integer, Integer> adRequestTimes = new HashMap<Integer, Integer>(); // 广告平台请求次数
    JSONObject userMaxRequestTimes;

    /**
     * Periods in ms of the three scheduler tasks, and also how long the waterfall waits after
     * requesting a platform before it looks past it. loadAdConfig may override them; a new value
     * takes effect at the next doJob.
     */
    private int bannerCheckTime = 10000;
    private int interstitialsCheckTime = 3000;
    private int rewardVideoCheckTime = 5000;

    /**
     * Indexed by AdType ordinal: the minimum ms between closing an ad of that type and showing the
     * next. Null means no limit; loadAdConfig or setPlayInterval fill it.
     */
    int[] playInterval = null;
    /**
     * Indexed by AdType ordinal: when the last real ad of that type closed; init sets every slot
     * to -1.
     */
    long[] lastPlayTime = null;
    /**
     * 1000 * 60 * 60 = 3600000 ms. checkAdValid drops loaded non-banner ads older than this and
     * disables their platform, and onResume uses it as the background and since-init threshold for
     * a full reinit.
     */
    long loadedTimeout = 1000 * 60 * 60;    //  默认1小时
    /**
     * Set in init to whether a "debug" entry exists in external storage; it also switches Logger
     * into debug mode.
     */
    boolean debugLog2File = false;
    /**
     * Copied into no-ad log events. onLoaded sets it to -2 before the banner show that follows a
     * reinit.
     */
    private int adPlace = -1;

    // 工作任务
    public ScheduledExecutorService service = Executors.newScheduledThreadPool(8);

    // 广告加载缓存
    protected boolean bannerCanShow = true;
    /**
     * Each flag remembers the last state sent through onAdStatus so adStatusNotify can suppress
     * repeats; an onResume reinit resets all three to false.
     */
    boolean bannerStatus = false;
    boolean interstitialsStatus = false; // 插屏可用状态
    boolean rewardVideoStatus = false;
    // 类型索引_广告平台 加载成功的广告系统时间 单位毫秒
    private ConcurrentHashMap<String, Long> adLoadedTime = new ConcurrentHashMap<String, Long>();

    /**
     * Request counts per platform, written only by recordRequestTimes.
     */
    private HashMap<Integer, Integer> requestTimes = new HashMap<Integer, Integer>(); // 请求次数统计

    /**
     * Result of the current rewarded video; reset to 0 by showRewardeVideodAd and by every
     * onReward, then handed to the game in onClose.
     */
    int reward = 0;
    /**
     * The internal listener given to every platform SDK. It updates the load cache, request
     * counters and show state before or after forwarding to gameListener.
     */
    AdsUtilsListener listener = new AdsUtilsListener() {
        @Override
        public void onReward(AdType adType, AdPlatform adPlatform, int result) {
            // Every onReward clears the value first, so a callback for another type leaves 0 and
            // only a REWARDVIDEO callback stores its result.
            reward = 0;
            if (adType == AdType.REWARDVIDEO) {
                reward = result;
            }
            // Unity rewarded video reports the end of display here. Clearing currShowingAdPlatform at
            // this point does not rely on a close callback.
            if (adPlatform.getValue() == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                currShowingAdPlatform = -1;
            }
        }

        @Override
        public void onClose(AdType adType, AdPlatform adPlatform) {
            // The reward goes to the game before the close: after onReward(REWARDVIDEO, p, 1) and
            // then onClose, the game receives onReward(..., 1) followed by onClose(REWARDVIDEO,
            // p).
            if (adType == AdType.REWARDVIDEO) {
                Logger.d2(this, "发放视频奖励 " + getAdPlatformName(adPlatform.getValue()) + " " + (reward == 1 ? "是" : "否"));
                gameListener.onReward(adType, adPlatform, reward);
            }
            gameListener.onClose(adType, adPlatform);
            Logger.d2(this, "关闭广告 " + getAdPlatformName(adPlatform.getValue()));
            currShowingAdPlatform = -1;
            // Only closes of a real ad stamp lastPlayTime, so a NOAD close never starts the play
            // interval; the catch covers lastPlayTime still being null before init has run.
            try {
                // noad
                if (adPlatform.getValue() != AdPlatform.NOAD.getValue()) {
                    lastPlayTime[adType.ordinal()] = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaded(AdType adType, AdPlatform adPlatform) {
            Logger.d2(this, "加载成功 " + getAdPlatformName(adPlatform.getValue()));
            // Example: a FBADS_INTERSTITIAL load (value 7) for INTERSTITIAL (ordinal 1) is stored
            // as "1_7" with the current time; a second load of the same pair only refreshes that
            // time.
            adLoadedTime.put(adType.ordinal() + "_" + adPlatform.getValue(), System.currentTimeMillis());
            // After an onResume reinit, the first load of any type triggers showBannerAd, which
            // shows the first loaded banner or reports NOAD. Returning here skips adStatusNotify
            // and the request count for that load.
            if (reInit) {
                Logger.d(this, "reInt auto show banner");
                adPlace = -2;
                showBannerAd();
                reInit = false;
                return;
            }
            // The status is sent before the cap check, and checkAdRequestTimes may remove the
            // entry just added if this load goes over the cap.
            adStatusNotify(adType);
            checkAdRequestTimes(adType, adPlatform, 1);
        }

        @Override
        public void onImpression(AdType adType, AdPlatform adPlatform) {
            Logger.d2(this, "已显示 " + getAdPlatformName(adPlatform.getValue()));
            // Set for every impression, banners included; closes and the Unity reward callback
            // reset it to -1.
            currShowingAdPlatform = adPlatform.getValue();
            // Banner impressions stop here, so the banner's loaded entry stays and the banner
            // keeps counting as loaded.
            if (adType == AdType.BANNER) {
                return;
            }
            gameListener.onImpression(adType, adPlatform);
            // Removing the entry marks the shown interstitial or video as used, so the waterfall
            // will request that platform's slot again on a later tick.
            adLoadedTime.remove(adType.ordinal() + "_" + adPlatform.getValue());
            if (adType != AdType.BANNER) {
                adStatusNotify(adType);
            }
            // unity 视频和奖励视频需要同时移除两个类型
            if (adPlatform == AdPlatform.UNITYADS_REWARDVIDEO) {
                // The other Unity type is then notified too, so the game learns it may have
                // nothing of that type left.
                adLoadedTime.remove(AdType.INTERSTITIAL.ordinal() + "_" + AdPlatform.UNITYADS_VIDEO.getValue());
                adStatusNotify(AdType.INTERSTITIAL);
            }
            if (adPlatform == AdPlatform.UNITYADS_VIDEO) {
                adLoadedTime.remove(AdType.REWARDVIDEO.ordinal() + "_" + AdPlatform.UNITYADS_REWARDVIDEO.getValue());
                adStatusNotify(AdType.REWARDVIDEO);
            }
        }

        @Override
        public void onError(AdType adType, AdPlatform adPlatform, String msg) {
            // Errors leave the load cache and request counters alone; the platform stays in the
            // waterfall and the scheduler simply moves past it after its wait.
            gameListener.onError(adType, adPlatform, msg);
            Logger.d2(this, "加载出错 " + getAdPlatformName(adPlatform.getValue()) + " " + msg);
        }

        // Status events go from adStatusNotify straight to gameListener, so this callback is never
        // needed internally.
        @Override
        public void onAdStatus(AdType adType, int status) {
        }
    };

    // banner广告优先级顺序
    int[] bannersInit = new int[]{
            AdPlatform.ADMOB_NATIVEBANNER.getValue(),
            AdPlatform.ADMOB_BANNER.getValue(),
            AdPlatform.FBADS_BANNER.getValue(),
            AdPlatform.FBADS_NATIVEBANNER.getValue()
    };
    /**
     * Default interstitial priority, also the show order. UNITYADS_VIDEO is requested through the
     * Unity reward-video initialiser with mode 0.
     */
    int[] interstitialsInit = new int[]{
            AdPlatform.ADMOB_INTERSTITIAL.getValue(),
            AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue(),
            AdPlatform.FBADS_INTERSTITIAL.getValue(),
            AdPlatform.UNITYADS_VIDEO.getValue()
    };
    /**
     * Default rewarded-video priority. ADMOB_REWARDVIDEO is handled by the request and show code
     * but only appears here through setAdSequence or the cached config.
     */
    int[] rewardVideosInit = new int[]{
            AdPlatform.FBADS_REWARDVIDEO.getValue(),
            AdPlatform.UNITYADS_REWARDVIDEO.getValue()
    };


    /**
     * 计算广告平台请求的次数
     * @param adType
     * @param adPlatform
     */
    public void checkAdRequestTimes(AdType adType, AdPlatform adPlatform, int initialCount) {
        // Worked example with a cap of 3 and initialCount 1: the first load finds no count and
        // stores 1, then 2 and 3 follow; on the fourth load 4 > 3, so the platform is disabled.
        try {
            Integer currRequestTime = adRequestTimes.get(adPlatform.getValue());
            if (currRequestTime != null) {
                currRequestTime += 1;
            } else {
                // 第一次加载成功时回调加载
                currRequestTime = initialCount;
            }
            adRequestTimes.put(adPlatform.getValue(), currRequestTime);

            Integer maxTime = maxRequestTimes.get(adPlatform.getValue());
            // No cap is configured for this platform, so loads only keep being counted.
            if (maxTime == null) {

            } else {
                if (currRequestTime > maxTime) {
                    // 当前广告平台达到加载数量限制
                    disableAdPlatform.add(adPlatform.getValue());
                    Logger.d2(this, "达到最大请求次数禁用 " + getAdPlatformName(adPlatform.getValue()) + " requestTime " + currRequestTime + " maxTimes " + maxTime);
                    adLoadedTime.remove(adType.ordinal() + "_" + adPlatform.getValue());
                    if (adType == AdType.BANNER) {
                        // closeBannerAd removes whichever banner AdPlatformBanner names, which
                        // need not be the platform that just hit its cap.
                        closeBannerAd();
                    }
                    AdLog log = new AdLog();
                    log.adPlatform = adPlatform.getValue();
                    log.adType = adType.ordinal();
                    log.adPlace = -1;
                    log.maxReqDisable = 1;
                    log.index = -1;
                    AdsUtils.getInstance().logEvent(log);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends onAdStatus(type, 1 or 0) for a type, filtered by the cached status flag so the game is
     * not told the same thing over and over. A type with an empty platform list, because it is
     * disabled or not auto-initialised, sends nothing.
     */
    public void adStatusNotify(AdType adType) {
        int loadedCount = getLoadedCount(adType);
        Logger.d(this, "adStatusNotify1 " + adType + " " + loadedCount + " " + bannerStatus + " " + interstitialsStatus + " " + rewardVideoStatus);
        if (adType == AdType.BANNER) {
            int[] bannerPlatformIds = getBannersPlatform();
            if (bannerPlatformIds == null || bannerPlatformIds.length == 0) {
                // 不需要SDk自动拿去banner时,不需要通知banner状态
                return;
            }
            // Banner: the first call with loads present sets bannerStatus and sends 1; later calls
            // with loads return early. A count of 0 never notifies and never resets the flag, so
            // banners report at most once until a reinit clears bannerStatus.
            if (bannerStatus && loadedCount > 0) {
                return;   // 第二个广告不发送
            }
            if (loadedCount == 0) {
                // 没有广告不通知
                return;
            }
            bannerStatus = loadedCount > 0 ? true : false;
        } else if (adType == AdType.INTERSTITIAL) {
            int[] interstitialPlatformIds = getInterstitialsPlatform();
            if (interstitialPlatformIds == null || interstitialPlatformIds.length == 0) {
                return;
            }
            // Interstitial: with loads present every call sends 1; the first drop to 0 sends 0 and
            // clears the flag, and later zero calls stay silent. Example: 2 loaded gives 1, an
            // impression leaving 1 gives 1 again, the next leaving 0 gives 0, and a further 0
            // gives nothing.
            if (!interstitialsStatus && loadedCount == 0) {
                return;
            }
            interstitialsStatus = loadedCount > 0 ? true : false;
        } else if (adType == AdType.REWARDVIDEO) {
            int[] rewardPlatformIds = getRewardVideosPlatform();
            if (rewardPlatformIds == null || rewardPlatformIds.length == 0) {
                return;
            }
            // Rewarded video follows the same rule as interstitials: repeated 1s, and a single 0
            // on the drop.
            if (!rewardVideoStatus && loadedCount == 0) {
                return;
            }
            rewardVideoStatus = loadedCount > 0 ? true : false;
        }
        Logger.d(this, "adStatusNotify2 " + adType + " " + loadedCount);
        gameListener.onAdStatus(adType, loadedCount > 0 ? 1 : 0);
    }

    /**
     * Counts adLoadedTime keys that start with the type's ordinal. Ordinals are the single digits
     * 0 to 2, so "1" matches "1_7" but not "0_1".
     */
    public int getLoadedCount(AdType adType) {
        int count = 0;
        Set<String> keys = adLoadedTime.keySet();
        for (String key : keys) {
            if (key.startsWith(String.valueOf(adType.ordinal()))) {
                count += 1;
            }
        }
        return count;
    }

    public int getLoadedCount(AdType adType, AdPlatform adPlatform) {
        int count = 0;
        Set<String> keys = adLoadedTime.keySet();
        for (String key : keys) {
            if (key.startsWith(String.valueOf(adType.ordinal()))) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Created lazily under the class lock, so every caller in the process shares one instance.
     */
    public static synchronized AdsUtils getInstance() {
        if (adsUtils == null) {
            adsUtils = new AdsUtils();
        }
        return adsUtils;
    }

    /**
     * 控制广告是否自行加载
     * @param adType
     * @param isAuto 自动加载
     */
    public void adInitCtrl(AdType adType, boolean isAuto) {
        // The scheduler and show methods read the flag on each call, so turning it off stops
        // requests from the next tick on, and turning it back on resumes them.
        if (!isAuto) {
            Logger.d2(this, "到达条件后才初始化的广告类型 " + adType.name());
        }
        if (adType == AdType.BANNER) {
            autoInitBanner = isAuto;
        } else if (adType == AdType.INTERSTITIAL) {
            autoInitInterstitial = isAuto;
        } else if (adType == AdType.REWARDVIDEO) {
            autoInitRewardVideo = isAuto;
        }
    }

    // 获取当前有效的ad platform
    public int[] getBannersPlatform() {
        // Returns the priority list minus disabled platforms, keeping the order. Example:
        // bannersInit [2, 1, 13, 6] with {1} disabled gives [2, 13, 6].
        if (!autoInitBanner) {
            return new int[0];
        }
        if (disableAdPlatform.isEmpty()) {
            return Utils.arrayCopy(bannersInit);
        } else {
            List<Integer> l = new ArrayList<Integer>();
            for (int i = 0; i < bannersInit.length; i++) {
                if (!disableAdPlatform.contains(bannersInit[i])) {
                    l.add(bannersInit[i]);
                }
            }
            // The empty result is only logged here; onResume treats an empty interstitial or
            // reward list as a reason to reinitialise.
            if (l.size() == 0) {
                Logger.d2(this, "所有Banner都禁用了");
            }
            return Utils.listIntToArray(l);
        }
    }

    // 获取当前有效的ad platform
    public int[] getInterstitialsPlatform() {
        if (!autoInitInterstitial) {
            return new int[0];
        }
        if (disableAdPlatform.isEmpty()) {
            return Utils.arrayCopy(interstitialsInit);
        } else {
            List<Integer> l = new ArrayList<Integer>();
            for (int i = 0; i < interstitialsInit.length; i++) {
                if (!disableAdPlatform.contains(interstitialsInit[i])) {
                    l.add(interstitialsInit[i]);
                }
            }
            if (l.size() == 0) {
                Logger.d2(this, "所有插屏都禁用了");
            }
            return Utils.listIntToArray(l);
        }
    }

    public int[] getRewardVideosPlatform() {
        if (!autoInitRewardVideo) {
            return new int[0];
        }
        if (disableAdPlatform.isEmpty()) {
            return Utils.arrayCopy(rewardVideosInit);
        } else {
            List<Integer> l = new ArrayList<Integer>();
            for (int i = 0; i < rewardVideosInit.length; i++) {
                if (!disableAdPlatform.contains(rewardVideosInit[i])) {
                    l.add(rewardVideosInit[i]);
                }
            }
            if (l.size() == 0) {
                Logger.d2(this, "所有激励视频都禁用了");
            }
            return Utils.listIntToArray(l);
        }
    }

    /**
     * 主动设置广告优先级
     * @param ad_banner_sequeue
     * @param ad_interstitial_sequeue
     * @param ad_rewardvideo_sequeue
     */
    public void setAdSequence(int[] ad_banner_sequeue, int[] ad_interstitial_sequeue, int[] ad_rewardvideo_sequeue) {
        // A null or empty argument keeps that type's current order, and a non-empty one is stored
        // by reference. loadAdConfig replaces these lists when the cached config has adSequeue, so
        // a call made before init can be overridden.
        if (ad_banner_sequeue != null && ad_banner_sequeue.length > 0) {
            bannersInit = ad_banner_sequeue;
            StringBuilder bannerSequeueLog = new StringBuilder();
            bannerSequeueLog.append("已配置 banner");
            for (int i = 0; i < bannersInit.length; i++) {
                bannerSequeueLog.append(" ").append(getAdPlatformName(bannersInit[i]));
            }
            Logger.d2(this, bannerSequeueLog.toString());
        }

        if (ad_interstitial_sequeue != null && ad_interstitial_sequeue.length > 0) {
            interstitialsInit = ad_interstitial_sequeue;
            StringBuilder interstitialSequeueLog = new StringBuilder();
            interstitialSequeueLog.append("已配置 插屏");
            for (int i = 0; i < interstitialsInit.length; i++) {
                interstitialSequeueLog.append(" ").append(getAdPlatformName(interstitialsInit[i]));
            }
            Logger.d2(this, interstitialSequeueLog.toString());
        }

        if (ad_rewardvideo_sequeue != null && ad_rewardvideo_sequeue.length > 0) {
            rewardVideosInit = ad_rewardvideo_sequeue;
            StringBuilder rewardVideoSequeueLog = new StringBuilder();
            rewardVideoSequeueLog.append("已配置 激励视频");
            for (int i = 0; i < rewardVideosInit.length; i++) {
                rewardVideoSequeueLog.append(" ").append(getAdPlatformName(rewardVideosInit[i]));
            }
            Logger.d2(this, rewardVideoSequeueLog.toString());
        }
    }

    /**
     * Stored only; getBannerPostion hands it out, and the default is top, horizontally centred.
     */
    int bannerGravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

    public void setBannerPostion(int gravity) {
        this.bannerGravity = gravity;
    }

    // banner广告的显示位置
    public int getBannerPostion() {
        return bannerGravity;
    }

    /**
     * Must run before any other call that uses activity or gameListener. The steps run in order:
     * store references, stamp initTime, start the config fetch, queue an init log, reset
     * lastPlayTime, load the cached config, then finish the SDK setup on a worker thread.
     */
    public void init(Activity activity, AdsUtilsListener gameListener) {
        this.activity = activity;
        this.baseContext = this.activity.getBaseContext();
        AdsUtils.gameListener = gameListener;
        // 日志标识
        randGameId = Utils.getDateTimeStr("HHmmss");
        // 后台切前台判断标准，如果进过广告场景后，前后台切换超过1小时，走初始化流程
        SharedPreferencesUtils.setLong(activity, "config", "initTime", System.currentTimeMillis());
        Logger.d(this, "sdkVersion " + DeviceInfo.sdkVersionName);
        // getServerConfig only writes preferences, so a config it fetches now is applied by
        // loadAdConfig on a later init, not by the loadAdConfig call below.
        getServerConfig();
        AdLog log = new AdLog();
        log.adPlatform = -1;
        log.adType = -1;
        log.adPlace = -1;
        log.init = 1;
        log.index = -1;
        AdsUtils.getInstance().logEvent(log);
        // With every slot at -1, waited in isInPlayInterval is about the current epoch time, so no
        // type is blocked before its first close.
        for (int i = 0; i < AdType.values().length; i++) {
            if (lastPlayTime == null) {
                lastPlayTime = new long[AdType.values().length];
            }
            lastPlayTime[i] = -1;
        }
        // Runs synchronously on the caller's thread, so the check times and priorities it reads
        // are in place before doJob schedules anything.
        loadAdConfig();
        // SDK setup and the scheduler start run on the pool; only the later platform calls go back
        // to the UI thread.
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String pkgName = activity.getApplication().getPackageName();
                    File f = new File(Environment.getExternalStorageDirectory(), "debug");
                    debugLog2File = f.exists();
                    Logger.setDebug(debugLog2File);
                    if (debugLog2File) {
                        Logger.d(this, "start to log file");
                        startLog2FileJob(pkgName);
                    }
                    Logger.d(this, "loadedTimeout " + loadedTimeout);
                    // Each SDK gets the internal listener, never the game's, so the load cache
                    // sees every event first.
                    AdmobSDK.getInstance().init(activity, listener);
                    UnityAdsSDK.getInstance().init(activity, listener);
                    FBAdsSDK.getInstance().init(activity, listener);
                    DeviceInfo.getInstance(activity);
                    // Called last, so the scheduled requests only start after all three SDKs were
                    // initialised.
                    doJob();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The repeating tasks that doJob started last. */
    List<ScheduledFuture> jobs = new ArrayList<ScheduledFuture>();

    /**
     * Starts the repeating work, cancelling the tasks of an earlier call. Each task runs with a
     * fixed delay, so a slow run delays the next one instead of overlapping it.
     */
    public void doJob() {
        // cancel(false) lets a tick already in progress finish; clearing the list keeps repeated
        // calls, such as the one from an onResume reinit, from stacking up duplicate tasks.
        try {
            for (ScheduledFuture job : jobs) {
                job.cancel(false);
            }
            jobs.clear();
            Logger.d2(this, "bannerCheckTime " + bannerCheckTime + " interstitialsCheckTime " + interstitialsCheckTime + " rewardVideoCheckTime " + rewardVideoCheckTime);
            /*banner check define val*/
            jobs.add(service.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Fixed delay with an initial delay of 0, so the first banner check runs at
                    // once and later ones run bannerCheckTime ms after the previous check ends.
                    initBanner();
                }
            }, 0, bannerCheckTime, TimeUnit.MILLISECONDS));
            /*reward video check define val*/
            jobs.add(service.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    initRewardVideo();
                }
            }, 0, rewardVideoCheckTime, TimeUnit.MILLISECONDS));
            /*interstitial check define val*/
            jobs.add(service.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    initInterstitial();
                    // Load expiry runs on the interstitial period, and it still runs while paused
                    // because only initInterstitial checks onPause.
                    checkAdValid();
                }
            }, 0, interstitialsCheckTime, TimeUnit.MILLISECONDS));
            /*remote log info off line push */
            jobs.add(service.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    try {
                        // At most one entry is sent per tick, one tick every 1.5 s after a 1 s
                        // start delay.
                        String data = (String) jobQueue.poll();
                        if (!TEST_MODE && data != null) {
                            // 测试状态不发送服务器
                            String[] dataArray = data.split("\\$");
                            int retry = Utils.getIntSafe(dataArray[0]);
                            boolean flag = HttpUtils.doRequest(dataArray[1]);
                            // 失败重传机制 10次
                            if (!flag && retry < 10) {
                                jobQueue.add((retry + 1) + "$" + dataArray[1]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000, 1500, TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化广告平台参数
     */
    public void initAdParams(JSONObject jsonObject) {
        // If the manifest meta-data fy_ad_debug equals "1" (any case), test mode is enabled and
        // every ID keeps its compiled value; otherwise test mode is cleared and IDs may be
        // replaced.
        try {
            long t = System.currentTimeMillis();
            if ("1".equalsIgnoreCase(Utils.getMetaData(activity, "fy_ad_debug"))) {
                Logger.d2(this, "正在使用测试参数!!!!!!!!!!!");
                TEST_MODE = true;
                HttpUtils.setDebug(TEST_MODE);
            } else {
                TEST_MODE = false;
                String admobAppId = null;
                String admobBannerId = null;
                String admobNativeBannerId = null;
                String admobInterstitialId = null;
                String admobVideoInterstitialId = null;
                String admobNativeInterstitialId = null;
                String admobRewardVideoId = null;
                String fbBannerId = null;
                String fbNativeBannerId = null;
                String fbInterstitialId = null;
                String fbNativeInterstitialId = null;
                String fbRewardVideoId = null;
                String unityGameId = null;
                // IDs come from the given adParams object when there is one, otherwise from
                // manifest meta-data; a missing JSON key yields null.
                if (jsonObject != null) {
                    admobAppId = jsonObject.has("fy_admob_app_id")?jsonObject.getString("fy_admob_app_id"):null;
                    admobBannerId = jsonObject.has("fy_admob_banner_id")?jsonObject.getString("fy_admob_banner_id"):null;
                    admobNativeBannerId = jsonObject.has("fy_admob_native_banner_id")?jsonObject.getString("fy_admob_native_banner_id"):null;
                    admobInterstitialId = jsonObject.has("fy_admob_interstitial_id")?jsonObject.getString("fy_admob_interstitial_id"):null;
                    admobVideoInterstitialId = jsonObject.has("fy_admob_video_interstitial_id")?jsonObject.getString("fy_admob_video_interstitial_id"):null;
                    admobNativeInterstitialId = jsonObject.has("fy_admob_native_interstitial_id")?jsonObject.getString("fy_admob_native_interstitial_id"):null;
                    admobRewardVideoId = jsonObject.has("fy_admob_reward_video_id")?jsonObject.getString("fy_admob_reward_video_id"):null;
                    fbNativeBannerId = jsonObject.has("fy_fb_native_banner_id")?jsonObject.getString("fy_fb_native_banner_id"):null;
                    fbBannerId = jsonObject.has("fy_fb_banner_id")?jsonObject.getString("fy_fb_banner_id"):null;
                    fbInterstitialId = jsonObject.has("fy_fb_interstitial_id")?jsonObject.getString("fy_fb_interstitial_id"):null;
                    fbNativeInterstitialId = jsonObject.has("fy_fb_native_interstitial_id")?jsonObject.getString("fy_fb_native_interstitial_id"):null;
                    fbRewardVideoId = jsonObject.has("fy_fb_reward_video_id")?jsonObject.getString("fy_fb_reward_video_id"):null;
                    unityGameId = jsonObject.has("fy_unity_game_id")?jsonObject.getString("fy_unity_game_id"):null;
                } else {
                    admobAppId = Utils.getMetaData(activity, "fy_admob_app_id");
                    admobBannerId = Utils.getMetaData(activity, "fy_admob_banner_id");
                    admobNativeBannerId = Utils.getMetaData(activity, "fy_admob_native_banner_id");
                    admobInterstitialId = Utils.getMetaData(activity, "fy_admob_interstitial_id");
                    admobVideoInterstitialId = Utils.getMetaData(activity, "fy_admob_video_interstitial_id");
                    admobNativeInterstitialId = Utils.getMetaData(activity, "fy_admob_native_interstitial_id");
                    admobRewardVideoId = Utils.getMetaData(activity, "fy_admob_reward_video_id");
                    fbNativeBannerId = Utils.getMetaData(activity, "fy_fb_native_banner_id");
                    fbBannerId = Utils.getMetaData(activity, "fy_fb_banner_id");
                    fbInterstitialId = Utils.getMetaData(activity, "fy_fb_interstitial_id");
                    fbNativeInterstitialId = Utils.getMetaData(activity, "fy_fb_native_interstitial_id");
                    fbRewardVideoId = Utils.getMetaData(activity, "fy_fb_reward_video_id");
                    unityGameId = Utils.getMetaData(activity, "fy_unity_game_id");
                }
                StringBuilder initlogs = new StringBuilder();
                initlogs.append("是否使用测试参数:").append(TEST_MODE ? "是" : "否").append(" ");
                // Null or empty values leave the current ID in place, so a partial config only
                // replaces the IDs it names.
                if (!Utils.isNullOrEmpty(admobAppId)) {
                    ADMOB_APP_ID = admobAppId;
                    initlogs.append(" ADMOB_APP_ID:").append(admobAppId);
                }
                if (!Utils.isNullOrEmpty(admobBannerId)) {
                    ADMOB_BANNER_ID = admobBannerId;
                    initlogs.append(" ADMOB_BANNER_ID:").append(ADMOB_BANNER_ID);
                }
                if (!Utils.isNullOrEmpty(admobNativeBannerId)) {
                    ADMOB_NATIVE_BANNER_ID = admobNativeBannerId;
                    initlogs.append(" ADMOB_NATIVE_BANNER_ID:").append(ADMOB_NATIVE_BANNER_ID);
                }
                if (!Utils.isNullOrEmpty(admobInterstitialId)) {
                    ADMOB_INTERSTITIAL_ID = admobInterstitialId;
                    initlogs.append(" ADMOB_INTERSTITIAL_ID:").append(ADMOB_INTERSTITIAL_ID);
                }
                if (!Utils.isNullOrEmpty(admobVideoInterstitialId)) {
                    ADMOB_VIDEO_INTERSTITIAL_ID = admobVideoInterstitialId;
                    initlogs.append(" ADMOB_VIDEO_INTERSTITIAL_ID:").append(ADMOB_VIDEO_INTERSTITIAL_ID);
                }
                if (!Utils.isNullOrEmpty(admobNativeInterstitialId)) {
                    ADMOB_NATIVE_INTERSTITIAL_ID = admobNativeInterstitialId;
                    initlogs.append(" ADMOB_NATIVE_INTERSTITIAL_ID:").append(ADMOB_NATIVE_INTERSTITIAL_ID);
                }
                if (!Utils.isNullOrEmpty(admobRewardVideoId)) {
                    ADMOB_REWARDVIDEO_ID = admobRewardVideoId;
                    initlogs.append(" ADMOB_REWARDVIDEO_ID:").append(ADMOB_REWARDVIDEO_ID);
                }
                if (!Utils.isNullOrEmpty(fbBannerId)) {
                    BANNER_ID = fbBannerId;
                    initlogs.append(" FB_BANNER_ID:").append(BANNER_ID);
                }
                if (!Utils.isNullOrEmpty(fbNativeBannerId)) {
                    NATIVE_BANNER_ID = fbNativeBannerId;
                    initlogs.append(" FB_NATIVE_BANNER_ID:").append(NATIVE_BANNER_ID);
                }
                if (!Utils.isNullOrEmpty(fbInterstitialId)) {
                    INTERSTITIAL_ID = fbInterstitialId;
                    initlogs.append(" FB_INTERSTITIAL_ID:").append(INTERSTITIAL_ID);
                }
                if (!Utils.isNullOrEmpty(fbNativeInterstitialId)) {
                    NATIVE_INTERSTITIAL_ID = fbNativeInterstitialId;
                    initlogs.append(" FB_NATIVE_INTERSTITIAL_ID:").append(NATIVE_INTERSTITIAL_ID);
                }
                if (!Utils.isNullOrEmpty(fbRewardVideoId)) {
                    REWARDVIDEO_ID = fbRewardVideoId;
                    initlogs.append(" FB_REWARDVIDEO_ID:").append(REWARDVIDEO_ID);
                }
                if (!Utils.isNullOrEmpty(unityGameId)) {
                    unityGameID = unityGameId;
                    initlogs.append(" UnityGameId:").append(unityGameID);
                }
                Logger.d2(this, initlogs.toString());
            }
            Logger.d(this, "get ad params from meta_data use " + (System.currentTimeMillis() - t) + " ms");
            // The order is logged in both modes, including the platforms currently disabled.
            StringBuilder priorityLog = new StringBuilder();
            priorityLog.append("广告优先级顺序 Banner ");
            for (int val : bannersInit) {
                priorityLog.append(getAdPlatformName(val) + "> ");
            }
            priorityLog.append("插屏 ");
            for (int val : interstitialsInit) {
                priorityLog.append(getAdPlatformName(val) + "> ");
            }
            priorityLog.append("激励视频 ");
            for (int val : rewardVideosInit) {
                priorityLog.append(getAdPlatformName(val) + "> ");
            }
            Logger.d2(this, priorityLog.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the three scheduler tasks call it from different pool threads and
     * HashMap does not tolerate concurrent writes. Example: two requests for value 3 leave the
     * count at 2.
     */
    public synchronized void recordRequestTimes(int adPlatform) {
        Integer count = requestTimes.get(adPlatform);
        if (count == null) {
            count = new Integer(0);
        }
        count += 1;
        requestTimes.put(adPlatform, count);
    }

    // 三个初始化广告的地方
    public void initBanner(final int adPlatform, final int index) {
        // Counted before submission, so a request that later fails inside the SDK still counts.
        recordRequestTimes(adPlatform);
        // The pool thread only posts to the UI thread, so the platform call runs on the main
        // thread; index is the platform's position in the current priority list and is passed on
        // to the SDK.
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An unknown value matches no branch and requests nothing, though the
                            // log below still names it.
                            if (adPlatform == AdPlatform.ADMOB_BANNER.getValue()) {
                                AdmobSDK.getInstance().initAdmobBanner(index);
                            } else if (adPlatform == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                                AdmobSDK.getInstance().initAdmobNativeBanner(index);
                            } else if (adPlatform == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                                FBAdsSDK.getInstance().initNativeBannerAd(index);
                            } else if (adPlatform == AdPlatform.FBADS_BANNER.getValue()) {
                                FBAdsSDK.getInstance().initFBBanner(index);
                            }
                        }
                    });
                    Logger.d2(this, "初始化 banner " + getAdPlatformName(adPlatform));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initInterstitial(final int adPlatform, final int index) {
        recordRequestTimes(adPlatform);
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adPlatform == AdPlatform.ADMOB_INTERSTITIAL.getValue()) {
                                AdmobSDK.getInstance().initAdmobInterstitial(index);
                            } else if (adPlatform == AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue()) {
                                AdmobSDK.getInstance().initAdmobNativeInterstitial(index);
                            } else if (adPlatform == AdPlatform.ADMOB_VIDEOINTERSTITIAL.getValue()) {
                                AdmobSDK.getInstance().initAdmobVideoInterstitial(index);
                            } else if (adPlatform == AdPlatform.FBADS_INTERSTITIAL.getValue()) {
                                FBAdsSDK.getInstance().initFBInterstitial(index);
                            } else if (adPlatform == AdPlatform.FBADS_NATIVEINTERSTITIAL.getValue()) {
                                FBAdsSDK.getInstance().initFBNativeInterstitial(index);
                            } else if (adPlatform == AdPlatform.UNITYADS_VIDEO.getValue()) {
                                // UNITYADS_VIDEO goes through the reward-video initialiser with
                                // mode 0, while the rewarded path passes 1.
                                UnityAdsSDK.getInstance().initUnityAdsRewardVideo(0, index);
                            }
                        }
                    });
                    Logger.d2(this, "初始化 插屏 " + getAdPlatformName(adPlatform));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initRewardVideos(final int adPlatform, final int index) {
        recordRequestTimes(adPlatform);
        service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adPlatform == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                                FBAdsSDK.getInstance().initFBRewardVideo(index);
                            } else if (adPlatform == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                                UnityAdsSDK.getInstance().initUnityAdsRewardVideo(1, index);
                            } else if (adPlatform == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                                AdmobSDK.getInstance().initAdmobRewardVideo(index);
                            }
                        }
                    });
                    Logger.d2(this, "初始化 激励视频 " + getAdPlatformName(adPlatform));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One waterfall tick. Walking the filtered priority list, it requests the first platform never
     * requested, waits while the last request is younger than bannerCheckTime, stops at the first
     * loaded platform, and otherwise steps down to the next. At most one request is started per
     * tick.
     */
    public void initBanner() {
        try {
            // While paused the tick returns at once; the scheduled task itself keeps running.
            if (onPause) return;
            long t = System.currentTimeMillis();
            int[] bannerPlatformIds = getBannersPlatform();
            if (bannerPlatformIds != null) {

                try {
                    for (int i = 0; i < bannerPlatformIds.length; i++) {
                        Long time = initTimes.get(String.valueOf(bannerPlatformIds[i]));
                        if (i == 0)
                            Logger.d2(this, "检查banner " + getAdPlatformName(bannerPlatformIds[i]));
                        // First sight of this platform: request it, stamp the time, and stop so
                        // the next tick can see the result.
                        if (time == null) {
                            // 首次初始化
                            initBanner(bannerPlatformIds[i], i);
                            initTimes.put(String.valueOf(bannerPlatformIds[i]), t);
                            break;
                        } else {
                            // 初始化间隔
                            long interval = t - time;
                            // Example with bannerCheckTime 10000: a request made 4000 ms ago stops
                            // the walk. An interval of 0 or less, such as after a clock change,
                            // counts as expired.
                            if (interval < bannerCheckTime && interval > 0) {
                                Logger.d2(this, "正在初始化的banner还在3s内");
                                break;
                            } else {
                                // An unloaded platform whose wait is over is passed over rather
                                // than requested again, so the walk moves down; a loaded one stops
                                // the walk, and lower platforms stay unrequested.
                                if (!isLoadedBanner(bannerPlatformIds[i])) {
                                    if (i != bannerPlatformIds.length - 1)
                                        Logger.d2(this, "检查下一个banner " + getAdPlatformName(bannerPlatformIds[i + 1]));
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // Idle refresh: if the current banner platform's SDK reports its last show
                    // more than BANNER_IDLE_REFRESH ago, that platform reloads and the tick ends.
                    if (AdPlatformBanner == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                        if ((t - AdmobSDK.getInstance().getNativeBannerShowTimestmp()) > BANNER_IDLE_REFRESH) {
                            Logger.d2(this, BANNER_IDLE_REFRESH / 1000 / 60 + "min 未点击刷新 " + getAdPlatformName(AdPlatformBanner));
                            AdmobSDK.getInstance().loadAdmobNativeBanner(-1);
                            return;
                        }

                    }
                    if (AdPlatformBanner == AdPlatform.FBADS_BANNER.getValue()) {
                        if (t - FBAdsSDK.getInstance().getBannerShowTimestmp() > BANNER_IDLE_REFRESH) {
                            Logger.d2(this, BANNER_IDLE_REFRESH / 1000 / 60 + "min 未点击刷新 " + getAdPlatformName(AdPlatformBanner));
                            FBAdsSDK.getInstance().initFBBanner(-1);
                            return;
                        }
                    }
                    if (AdPlatformBanner == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                        if ((t - FBAdsSDK.getInstance().getNativeBannerShowTimestmp()) > BANNER_IDLE_REFRESH) {
                            Logger.d2(this, BANNER_IDLE_REFRESH / 1000 / 60 + "min 未点击刷新 " + getAdPlatformName(AdPlatformBanner));
                            FBAdsSDK.getInstance().initNativeBannerAd(-1);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d2(this, "配置的Banner为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化插屏列表，初始化顺序可配置
    public void initInterstitial() {
        // Same waterfall as initBanner, using interstitialsCheckTime as the wait and
        // isLoadedInterstitial as the stop condition.
        try {
            if (onPause) return;
            int[] interstitialPlatformIds = getInterstitialsPlatform();
            if (interstitialPlatformIds != null) {

                long now = System.currentTimeMillis();
                for (int i = 0; i < interstitialPlatformIds.length; i++) {
                    Long time = initTimes.get(String.valueOf(interstitialPlatformIds[i]));
                    if (i == 0) Logger.d2(this, "检查插屏 " + getAdPlatformName(interstitialPlatformIds[i]));
                    if (time == null) {
                        initInterstitial(interstitialPlatformIds[i], i);
                        initTimes.put(String.valueOf(interstitialPlatformIds[i]), now);
                        break;
                    } else {
                        long interval = now - time;
                        if (interval < interstitialsCheckTime && interval > 0) {
                            Logger.d2(this, "正在初始化的插屏还在3s内");
                            break;
                        } else {
                            if (!isLoadedInterstitial(interstitialPlatformIds[i])) {
                                if (i != interstitialPlatformIds.length - 1)
                                    Logger.d2(this, "检查下一个插屏 " + getAdPlatformName(interstitialPlatformIds[i + 1]));
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same waterfall as initBanner, using rewardVideoCheckTime and isLoadedReawrdVideo.
     */
    public void initRewardVideo() {
        try {
            if (onPause) return;
            long t = System.currentTimeMillis();
            try {
                int[] rewardVideoPlatformIds = getRewardVideosPlatform();
                if (rewardVideoPlatformIds != null) {
                    for (int i = 0; i < rewardVideoPlatformIds.length; i++) {
                        Long time = initTimes.get(String.valueOf(rewardVideoPlatformIds[i]));
                        if (i == 0)
                            Logger.d2(this, "检查激励视频 " + getAdPlatformName(rewardVideoPlatformIds[i]));
                        if (time == null) {
                            initRewardVideos(rewardVideoPlatformIds[i], i);
                            initTimes.put(String.valueOf(rewardVideoPlatformIds[i]), t);
                            break;
                        } else {
                            long interval = t - time;
                            if (interval < rewardVideoCheckTime && interval > 0) {
                                Logger.d2(this, "正在初始化的激励视频还在3s内");
                                break;
                            } else {
                                if (!isLoadedReawrdVideo(rewardVideoPlatformIds[i])) {
                                    if (i != rewardVideoPlatformIds.length - 1)
                                        Logger.d2(this, "检查下一个激励视频 " + getAdPlatformName(rewardVideoPlatformIds[i + 1]));
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expires old loads: any non-banner entry older than loadedTimeout is removed, its platform
     * disabled and a timeoutDisable log queued. Example: a load at T checked at T + 3600001 ms is
     * expired. Iterating a ConcurrentHashMap key set while removing from it does not throw.
     */
    public void checkAdValid() {
        try {
            if (adLoadedTime == null || adLoadedTime.isEmpty()) {
                return;
            }
            Set<String> keys = adLoadedTime.keySet();
            for (String key : keys) {
                Long v = adLoadedTime.get(key);
                long interval = v == null ? 0 : System.currentTimeMillis() - v;
                if (v != null && interval > loadedTimeout) {
                    String[] kArray = key.split("_");
                    int adType = Utils.getIntSafe(kArray[0]);
                    // Banners never expire here.
                    if (adType == AdType.BANNER.ordinal()) {
                        continue;
                    }
                    int adPlatform = Utils.getIntSafe(kArray[1]);
                    // 尝试禁用掉这个广告平台，广告会等待再缓存
                    disableAdPlatform.add(adPlatform);
                    Logger.d2(this, "禁用 " + getAdPlatformName(adPlatform) + " 等候时间 " + interval + "ms");

                    AdLog log = new AdLog();
                    log.adPlatform = adPlatform;
                    log.adType = adType;
                    log.adPlace = -1;
                    log.timeoutDisable = 1;
                    log.index = -1;
                    AdsUtils.getInstance().logEvent(log);

                    // The key is rebuilt from the parsed parts, so it matches the original
                    // "type_platform" format.
                    adLoadedTime.remove(adType + "_" + adPlatform);
                    AdType a = null;
                    if (adType == AdType.REWARDVIDEO.ordinal()) {
                        a = AdType.REWARDVIDEO;
                    } else if (adType == AdType.INTERSTITIAL.ordinal()) {
                        a = AdType.INTERSTITIAL;
                    } else if (adType == AdType.BANNER.ordinal()) {
                        a = AdType.BANNER;
                    }
                    if (a != null) {
                        // The game is notified only once the type has no loaded entries left;
                        // adStatusNotify then sends 0 if it had last sent 1.
                        if (getLoadedCount(a) == 0) {
                            adStatusNotify(a);
                            Logger.d2(this, "通知游戏 " + adType + " 没广告了");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only the FB banner, at most once per 15 s from its last load. Example: loaded 6000
     * ms ago, the reload is scheduled 9000 ms later; with no load on record the interval is 0 and
     * the delay is the full 15000 ms.
     */
    public void reloadAd(AdType adType) {
        if (adType == AdType.BANNER) {
            if (AdPlatformBanner == AdPlatform.FBADS_BANNER.getValue()) {
                Long t = adLoadedTime.get(adType.ordinal() + "_" + AdPlatformBanner);
                long interval = t == null ? 0L : System.currentTimeMillis() - t;
                if (t != null && interval >= 15 * 1000) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d2(this, "立刻刷新FBBanner");
                            FBAdsSDK.getInstance().loadFBBanner(-1);
                        }
                    });
                } else {
                    long after = 15 * 1000 - interval;
                    Logger.d2(this, after + " ms后刷新FBBanner");
                    service.schedule(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d2(this, "开始刷新FBBanner");
                                    FBAdsSDK.getInstance().loadFBBanner(-1);
                                }
                            });
                        }
                    }, after, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /**
     * On the UI thread, shows the first loaded banner in priority order and removes the other
     * three banner views first, so only one is on screen; bannerCanShow is set back to true each
     * time.
     */
    public void showBannerAd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerCanShow = true;
                boolean noadShow = true;
                int[] bannerPlatformIds = getBannersPlatform();
                for (int i = 0; i < bannerPlatformIds.length; i++) {
                    if (isLoadedBanner(bannerPlatformIds[i])) {
                        if (bannerPlatformIds[i] == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
                            AdmobSDK.getInstance().removeAdmobBanner();
                            FBAdsSDK.getInstance().removeFBNativeBanner();
                            FBAdsSDK.getInstance().removeFBBanner();
                            AdmobSDK.getInstance().showAdmobNativeBanner(i);
                        } else if (bannerPlatformIds[i] == AdPlatform.ADMOB_BANNER.getValue()) {
                            AdmobSDK.getInstance().removeAdmobNativeBanner();
                            FBAdsSDK.getInstance().removeFBNativeBanner();
                            FBAdsSDK.getInstance().removeFBBanner();
                            AdmobSDK.getInstance().showAdmobBanner(i);
                        } else if (bannerPlatformIds[i] == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
                            AdmobSDK.getInstance().removeAdmobBanner();
                            AdmobSDK.getInstance().removeAdmobNativeBanner();
                            FBAdsSDK.getInstance().removeFBBanner();
                            FBAdsSDK.getInstance().showFBNativeBanner(i);
                        } else if (bannerPlatformIds[i] == AdPlatform.FBADS_BANNER.getValue()) {
                            AdmobSDK.getInstance().removeAdmobBanner();
                            AdmobSDK.getInstance().removeAdmobNativeBanner();
                            FBAdsSDK.getInstance().removeFBNativeBanner();
                            FBAdsSDK.getInstance().showFBBanner(i);
                        } else {
                            // A loaded entry for a platform with no banner branch is skipped and
                            // the walk continues.
                            continue;
                        }
                        noadShow = false;
                        break;
                    }
                }
                // Nothing loaded: a NOAD close goes through the internal listener, so the game
                // hears onClose(BANNER, NOAD) without lastPlayTime being stamped, and the log
                // marks it with adPlatform 1000 + ordinal, here 1000.
                if (noadShow) {
                    listener.onClose(AdType.BANNER, AdPlatform.NOAD);
                    Logger.d2(this, "显示 banner " + getAdPlatformName(AdPlatform.NOAD.getValue()));
                    AdLog log = new AdLog();
                    log.adPlace = adPlace;
                    log.noAd = 1;
                    log.adPlatform = (AdType.BANNER.ordinal() + 1000);
                    AdsUtils.getInstance().logEvent(log);
                }
            }
        });
    }

    /**
     * A call within the play interval gets an immediate NOAD close straight to the game, without a
     * log and without touching the UI thread.
     */
    public void showInterstitialAd() {
        if (isInPlayInterval(AdType.INTERSTITIAL)) {
            gameListener.onClose(AdType.INTERSTITIAL, AdPlatform.NOAD);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean noadShow = true;
                int[] interstitialPlatformIds = getInterstitialsPlatform();
                for (int i = 0; i < interstitialPlatformIds.length; i++) {
                    if (isLoadedInterstitial(interstitialPlatformIds[i])) {
                        // i is the position in the filtered list, so it can differ from the
                        // position in interstitialsInit when platforms are disabled.
                        if (interstitialPlatformIds[i] == AdPlatform.ADMOB_NATIVEINTERSTITIAL.getValue()) {
                            AdmobSDK.getInstance().showAdmobNativeInterstitial(i);
                        } else if (interstitialPlatformIds[i] == AdPlatform.ADMOB_INTERSTITIAL.getValue()) {
                            AdmobSDK.getInstance().showAdmobInterstitial(i);
                        } else if (interstitialPlatformIds[i] == AdPlatform.FBADS_INTERSTITIAL.getValue()) {
                            FBAdsSDK.getInstance().showFBInterstitial(i);
                        } else if (interstitialPlatformIds[i] == AdPlatform.FBADS_NATIVEINTERSTITIAL.getValue()) {
                            FBAdsSDK.getInstance().showFBNativeInterstitial(i);
                        } else if (interstitialPlatformIds[i] == AdPlatform.UNITYADS_VIDEO.getValue()) {
                            UnityAdsSDK.getInstance().showUnityAdsVideo(i);
                        } else if (interstitialPlatformIds[i] == AdPlatform.ADMOB_VIDEOINTERSTITIAL.getValue()) {
                            AdmobSDK.getInstance().showAdmobVideoInterstitial(i);
                        } else {
                            continue;
                        }
                        noadShow = false;
                        break;
                    }
                }
                if (noadShow) {
                    // No loaded interstitial: a NOAD close to the game and a no-ad log with
                    // adPlatform 1000 + 1 = 1001.
                    listener.onClose(AdType.INTERSTITIAL, AdPlatform.NOAD);
                    Logger.d2(this, "显示 插屏 " + getAdPlatformName(AdPlatform.NOAD.getValue()));
                    AdLog log = new AdLog();
                    log.adPlace = adPlace;
                    log.noAd = 1;
                    log.adPlatform = (AdType.INTERSTITIAL.ordinal() + 1000);
                    AdsUtils.getInstance().logEvent(log);
                }
            }
        });
    }

    /**
     * Same interval rule as interstitials. The reward is cleared before the show so a result from
     * an earlier video cannot leak into this one.
     */
    public void showRewardeVideodAd() {
        if (isInPlayInterval(AdType.REWARDVIDEO)) {
            gameListener.onClose(AdType.REWARDVIDEO, AdPlatform.NOAD);
            return;
        }
        reward = 0;
        Logger.d(this, "reset reward to " + reward);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean noadShow = true;
                int[] rewardPlatformIds = getRewardVideosPlatform();
                for (int i = 0; i < rewardPlatformIds.length; i++) {
                    if (isLoadedReawrdVideo(rewardPlatformIds[i])) {
                        if (rewardPlatformIds[i] == AdPlatform.FBADS_REWARDVIDEO.getValue()) {
                            FBAdsSDK.getInstance().showFBRewardVideo(i);
                        } else if (rewardPlatformIds[i] == AdPlatform.UNITYADS_REWARDVIDEO.getValue()) {
                            UnityAdsSDK.getInstance().showUnityAdsRewardVideo(i);
                        } else if (rewardPlatformIds[i] == AdPlatform.ADMOB_REWARDVIDEO.getValue()) {
                            AdmobSDK.getInstance().showAdmobRewardVideo(i);
                        } else {
                            continue;
                        }
                        noadShow = false;
                        break;
                    }
                }
                if (noadShow) {
                    // No loaded video: a NOAD close to the game, with reward still 0 from the
                    // reset above, and a log with adPlatform 1002.
                    listener.onClose(AdType.REWARDVIDEO, AdPlatform.NOAD);
                    Logger.d2(this, "显示 激励视频 " + getAdPlatformName(AdPlatform.NOAD.getValue()));
                    AdLog log = new AdLog();
                    log.adPlace = adPlace;
                    log.noAd = 1;
                    log.adPlatform = (AdType.REWARDVIDEO.ordinal() + 1000);
                    AdsUtils.getInstance().logEvent(log);
                }
            }
        });
    }

    /**
     * Example: an interval of 30000 ms with the last close 10000 ms ago gives waited = 10000,
     * which is at most 30000, so the show is blocked; when waited equals the interval it is still
     * blocked.
     */
    public boolean isInPlayInterval(AdType adType) {
        if (playInterval != null) {
            int interval = playInterval[adType.ordinal()];
            if (lastPlayTime != null) {
                long waited = (System.currentTimeMillis() - lastPlayTime[adType.ordinal()]);
                if (interval >= waited) {
                    Logger.d2(this, "不播放广告 需等待时间" + interval
                            + "ms 现已等待" + waited + "ms");
                    return true;
                }
            }
        }
        return false;
    }


    // 判断当前类型广告是否有效
    public boolean isLoadedBanner() {
        // True if any platform in the filtered banner list has a loaded entry; an empty list gives
        // false.
        int[] bannerPlatformIds = getBannersPlatform();
        boolean b = false;
        for (int i = 0; i < bannerPlatformIds.length; i++) {
            b = isLoadedBanner(bannerPlatformIds[i]);
            if (b) break;
        }
        return b;
    }

    public boolean isLoadedInterstitial() {
        int[] interstitialPlatformIds = getInterstitialsPlatform();
        boolean b = false;
        for (int i = 0; i < interstitialPlatformIds.length; i++) {
            b = isLoadedInterstitial(interstitialPlatformIds[i]);
            if (b) break;
        }
        return b;
    }

    public boolean isLoadedReawrdVideo() {
        int[] rewardPlatformIds = getRewardVideosPlatform();
        boolean b = false;
        for (int i = 0; i < rewardPlatformIds.length; i++) {
            b = isLoadedReawrdVideo(rewardPlatformIds[i]);
            if (b) break;
        }
        return b;
    }

    /**
     * Matches the key suffix across every type, so "0_2" counts for value 2; "0_12" does not,
     * since it does not end with "_2". The three per-platform checks share this logic.
     */
    public boolean isLoadedBanner(int adPlatform) {
        boolean b = false;
        Set<String> keys = adLoadedTime.keySet();
        for (String key : keys) {
            if (key.endsWith("_" + adPlatform)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean isLoadedInterstitial(int adPlatform) {
        boolean b = false;
        Set<String> keys = adLoadedTime.keySet();
        for (String key : keys) {
            if (key.endsWith("_" + adPlatform)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean isLoadedReawrdVideo(int adPlatform) {
        boolean b = false;
        Set<String> keys = adLoadedTime.keySet();
        for (String key : keys) {
            if (key.endsWith("_" + adPlatform)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * bannerCanShow goes false and only the view of AdPlatformBanner is removed; the loaded entry
     * stays, so showBannerAd can show it again.
     */
    public void closeBannerAd() {
        bannerCanShow = false;
        if (AdPlatformBanner == AdPlatform.ADMOB_NATIVEBANNER.getValue()) {
            AdmobSDK.getInstance().removeAdmobNativeBanner();
        } else if (AdPlatformBanner == AdPlatform.ADMOB_BANNER.getValue()) {
            AdmobSDK.getInstance().removeAdmobBanner();
        } else if (AdPlatformBanner == AdPlatform.FBADS_NATIVEBANNER.getValue()) {
            FBAdsSDK.getInstance().removeFBNativeBanner();
        } else if (AdPlatformBanner == AdPlatform.FBADS_BANNER.getValue()) {
            FBAdsSDK.getInstance().removeFBBanner();
        }
    }

    public int getAdPlatformBanner() {
        return AdPlatformBanner;
    }

    public void setAdPlatformBanner(int adPlatformBanner) {
        AdPlatformBanner = adPlatformBanner;
        Logger.d(this, "NOW AdPlatformBanner " + AdPlatformBanner);
    }

    public int getAdPlatformInterstitial() {
        return AdPlatformInterstitial;
    }

    public void setAdPlatformInterstitial(int adPlatformInterstitial) {
        AdPlatformInterstitial = adPlatformInterstitial;
        Logger.d(this, "NOW AdPlatformInterstitial " + AdPlatformInterstitial);
    }

    public int getAdPlatformReawrdVideo() {
        return AdPlatformReawrdVideo;
    }

    public void setAdPlatformReawrdVideo(int adPlatformReawrdVideo) {
        AdPlatformReawrdVideo = adPlatformReawrdVideo;
        Logger.d(this, "NOW AdPlatformReawrdVideo " + AdPlatformReawrdVideo);
    }

    public int getAdPlace() {
        return adPlace;
    }

    /**
     * The value is copied into each no-ad log until it is changed again.
     */
    public void setAdPlace(int adPlace) {
        this.adPlace = adPlace;
    }

    // 日志入队，由doJob中的任务发送，失败重传机制 10次
    public void logEvent(final AdLog log) {
        // Stamps the event with epoch seconds and randGameId, wraps it with requestId 1 and device
        // info, and queues it with retry count 0; the doJob sender does the network work.
        try {
            log.localTime = String.valueOf(System.currentTimeMillis() / 1000);
            log.gameId = randGameId;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("requestId", 1);    // 正常日志记录
            if (log != null)
                jsonObject.put("adlog", log.build());
            if (DeviceInfo.getInstance(activity) != null)
                jsonObject.put("deviceInfo", DeviceInfo.getInstance(activity).build());
            jobQueue.add("0$" + jsonObject.toString());  // 重试次数初始为0
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is indexed by AdType ordinal, so it needs an entry for each of the three types;
     * loadAdConfig replaces it at init when the cached config has playInterval.
     */
    public void setPlayInterval(int[] pi) {
        this.playInterval = pi;
    }

    // 递归获取所有子View
    public List<View> getAllChildViews(View view) {
        // Depth-first pre-order: a root with children A (which has child A1) and B yields [A, A1,
        // B]. A non-group view yields an empty list.
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    /**
     * Finds the name by position, since enum order places value v at index v + 1. Example: 7 gives
     * index 8, FBADS_INTERSTITIAL. An out-of-range value is caught and gives "".
     */
    public String getAdPlatformName(int adPlatform) {
        try {
            return AdPlatform.values()[adPlatform + 1].name();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void startLog2FileJob(final String pkg) {
        try {
            // The future is not kept in jobs, so doJob's cancellation never stops this task.
            service.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                }
            }, 5, 3, TimeUnit.SECONDS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These three setters take effect at the next doJob, because scheduling reads the periods only
     * then; the waterfall wait uses the new value at once.
     */
    public void setBannerCheckTime(int bannerCheckTime) {
        this.bannerCheckTime = bannerCheckTime;
    }

    public void setInterstitialsCheckTime(int interstitialsCheckTime) {
        this.interstitialsCheckTime = interstitialsCheckTime;
    }

    public void setRewardVideoCheckTime(int rewardVideoCheckTime) {
        this.rewardVideoCheckTime = rewardVideoCheckTime;
    }

    // =>>onResume--doJob()
    public void onPause(Activity context) {
        // Only the three request tasks check the flag; the log sender and checkAdValid keep
        // running. The pause time goes to preferences for onResume, and clearing reInit drops any
        // pending banner show from a reinit.
        Logger.d(this, "onPause stop all job");
        onPause = true;
        SharedPreferencesUtils.setLong(context, "config", "onPauseTime", System.currentTimeMillis());
        reInit = false;
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Set by an onResume reinit; the next onLoaded consumes it to show the banner.
     */
    boolean reInit = false;

    // <<=onResume--doJob()
    public void onResume(Activity context) {
        // Decides whether to tear down and restart all SDKs. Example with loadedTimeout 3600000:
        // back after 2 h and initialised 3 h ago means a full reinit; back after 40 s runs an
        // expiry pass first and reinits only if that leaves no interstitial or reward platform.
        activity = context;
        onPause = false;
        try {
            boolean needReinit = false;
            long t = System.currentTimeMillis();
            /*after close*/
            long pauseTime = SharedPreferencesUtils.getLong(activity, "config", "onPauseTime");
            long initTime = SharedPreferencesUtils.getLong(activity, "config", "initTime");
            long now = System.currentTimeMillis();
            long backgroundTime = now - pauseTime;

            // A negative background time, as after a clock change, counts as long enough; both
            // stored timestamps must be non-zero, so a first run without a pause stamp never takes
            // this branch.
            if (pauseTime != 0L && (backgroundTime > loadedTimeout || backgroundTime < 0) && now - initTime > loadedTimeout
                    // 当前时间与初始化时间间隔大于loadedTimeout
                    && initTime != 0L
                    ) {
                Logger.d2(this, "后台时间" + backgroundTime + "大于" + loadedTimeout + "广告sdk重新初始化");
                SharedPreferencesUtils.setLong(activity, "config", "onPauseTime", 0L);
                reInit = true;
                needReinit = true;
            } else {
                // After more than 35 s away, old loads are expired; if disabling then empties the
                // interstitial or reward list while that type is auto-initialised, everything is
                // restarted.
                if (backgroundTime != 0L && backgroundTime > 35000L) {
                    checkAdValid();
                    int[] interstitialPlatformIds = getInterstitialsPlatform();
                    int[] bannerPlatformIds = getBannersPlatform();
                    int[] rewardPlatformIds = getRewardVideosPlatform();
                    if (
                            (interstitialPlatformIds.length == 0 && autoInitInterstitial) // 配置为自动实例化
                                    || (rewardPlatformIds.length == 0 && autoInitRewardVideo) // 配置为自动实例化
                            ) {
                        Logger.d2(this, "后台时间" + backgroundTime + "小于" + loadedTimeout + "但所有广告禁用了,广告sdk重新初始化");
                        needReinit = true;
                    }
                }
            }
            // Reinit: clear the disabled set, load cache and request times so the waterfall
            // restarts at the top, reset the status flags, destroy and re-create each SDK, stamp a
            // new initTime and restart the scheduled tasks.
            if (needReinit) {
                reInit = true;
                AdLog log = new AdLog();
                log.adPlatform = -1;
                log.adType = -1;
                log.adPlace = -1;
                log.reInit = 1;
                log.index = -1;
                AdsUtils.getInstance().logEvent(log);

                clearDisableAdPlatform();
                bannerStatus = false;
                interstitialsStatus = false;
                rewardVideoStatus = false;
                AdmobSDK.getInstance().onDestory();
                AdmobSDK.getInstance().init(getInstance().getActivity(), listener);
                FBAdsSDK.getInstance().onDestory();
                FBAdsSDK.getInstance().init(getInstance().getActivity(), listener);
                UnityAdsSDK.getInstance().onDestory();
                UnityAdsSDK.getInstance().init(getInstance().getActivity(), listener);
                SharedPreferencesUtils.setLong(activity, "config", "initTime", System.currentTimeMillis());
                doJob();
            }
            Logger.d(this, "onResume use time " + (System.currentTimeMillis() - t));
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Starts the app's launch activity in a new task and then kills the current process, so no
     * code after this call runs.
     */
    public void restartApp() {
        Logger.d(this, "restart");
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        //杀死整个进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Clears request times, loaded entries and disabled platforms together, so every platform can
     * be requested again from the head of its list; if clearing throws, the disabled set is
     * replaced with a new one.
     */
    public void clearDisableAdPlatform() {
        try {
            initTimes.clear();
            adLoadedTime.clear();
            disableAdPlatform.clear();
        } catch (Exception e) {
            try {
                disableAdPlatform = Collections.synchronizedSet(new HashSet<Integer>(20));
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Kept so the task can cancel itself once a config arrives.
     */
    ScheduledFuture getServerConfigSF = null;

    /**
     * Asks the server for the config at once and then every 5 min, using requestId 2. The first
     * reply with status 1 and adConfig ends the task, even when adConfig is empty; any other reply
     * or an exception leaves it to try again at the next period.
     */
    public void getServerConfig() {
        Logger.d(this, "get server config start schedule");
        getServerConfigSF = service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceInfo deviceInfo = DeviceInfo.getInstance(activity);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("requestId", 2);   // 获取服务器配置
                    if (deviceInfo != null)
                        jsonObject.put("deviceInfo", deviceInfo.build());
                    JSONObject recv = HttpUtils.doRequest(jsonObject);
                    if (recv != null) {
                        int status = recv.getInt("status");
                        if (status == 1 && recv.has("adConfig")) {
                            JSONObject jo = recv.getJSONObject("adConfig");
                            if (jo != null) {
                                if (jo.length() > 0) {
                                    String config = SharedPreferencesUtils.getString(activity, "config", "ad");
                                    // Writes only when nothing is stored or the MD5 of the stored
                                    // string differs from that of the new one, so an unchanged
                                    // config is not rewritten.
                                    if (Utils.isNullOrEmpty(config) || !MD5Utils.calc(config).equals(MD5Utils.calc(jo.toString()))) {
                                        SharedPreferencesUtils.setString(activity, "config", "ad", jo.toString());
                                    }
                                }
                            }
                            Logger.d(this, "get server config success then end");
                            getServerConfigSF.cancel(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0L, 5 * 60L, TimeUnit.SECONDS);
    }

    // playInterval: banner 间隔，插屏间隔，激励视频间隔，互不干扰

    public void loadAdConfig() {
        // Applies the cached server config. Sections are keyed by AdType ordinal strings "0", "1"
        // and "2". getJSONObject throws for a missing section, which lands in the catch and falls
        // back to initAdParams(null), but the fields set before the failure keep their new values.
        try {
            String jsonConfig = SharedPreferencesUtils.getString(activity, "config", "ad");
            if (!Utils.isNullOrEmpty(jsonConfig)) {
                JSONObject config = new JSONObject(jsonConfig);
                JSONObject checkTime = config.getJSONObject("checkTime");
                if (checkTime != null) {
                    bannerCheckTime = checkTime.getInt(String.valueOf(AdType.BANNER.ordinal()));
                    interstitialsCheckTime = checkTime.getInt(String.valueOf(AdType.INTERSTITIAL.ordinal()));
                    rewardVideoCheckTime = checkTime.getInt(String.valueOf(AdType.REWARDVIDEO.ordinal()));
                }
                // The cap section is optional here, while checkTime, playInterval, delayInit and
                // adParams are required.
                if (config.has("userMaxRequestTimes")) {
                    JSONObject userMaxRequestTimes = config.getJSONObject("userMaxRequestTimes");
                    if (userMaxRequestTimes != null) {
                        StringBuilder maxRequestTimesLog = new StringBuilder();
                        maxRequestTimesLog.append("广告请求次数上限 ");
                        for (AdPlatform platform : AdPlatform.values()) {
                            if (userMaxRequestTimes.has(String.valueOf(platform.getValue()))) {
                                Integer maxTimes = userMaxRequestTimes.getInt(String.valueOf(platform.getValue()));
                                if (maxTimes != null) {
                                    maxRequestTimes.put(platform.getValue(), maxTimes);
                                    maxRequestTimesLog.append(getAdPlatformName(platform.getValue()) + ": " + maxTimes + " ");
                                }
                            }
                        }
                        Logger.d2(this, maxRequestTimesLog.toString());
                    }
                }

                JSONObject playInterval = config.getJSONObject("playInterval");
                if (playInterval != null) {
                    // Indexed by AdType ordinal.
                    this.playInterval = new int[]{-1, -1, -1};
                    this.playInterval[AdType.BANNER.ordinal()] = playInterval.getInt(String.valueOf(AdType.BANNER.ordinal()));
                    this.playInterval[AdType.INTERSTITIAL.ordinal()] = playInterval.getInt(String.valueOf(AdType.INTERSTITIAL.ordinal()));
                    this.playInterval[AdType.REWARDVIDEO.ordinal()] = playInterval.getInt(String.valueOf(AdType.REWARDVIDEO.ordinal()));
                    Logger.d2(this, "广告展示间隔 Banner " + this.playInterval[AdType.BANNER.ordinal()] + " 插屏 " + this.playInterval[AdType.INTERSTITIAL.ordinal()] + " 激励视频 " + this.playInterval[AdType.REWARDVIDEO.ordinal()]);
                }
                // 广告延迟初始化
                JSONObject delayInit = config.getJSONObject("delayInit");
                // A value of 1 turns off auto-init for that type, so its ads are only requested
                // after adInitCtrl turns it back on.
                if (delayInit != null) {
                    if (delayInit.getInt(String.valueOf(AdType.BANNER.ordinal())) == 1) {
                        adInitCtrl(AdType.BANNER, false);
                    }
                    if (delayInit.getInt(String.valueOf(AdType.INTERSTITIAL.ordinal())) == 1) {
                        adInitCtrl(AdType.INTERSTITIAL, false);
                    }
                    if (delayInit.getInt(String.valueOf(AdType.REWARDVIDEO.ordinal())) == 1) {
                        adInitCtrl(AdType.REWARDVIDEO, false);
                    }
                }
                // 广告优先级
                JSONObject adParams = config.getJSONObject("adParams");
                if (adParams != null) {
                    JSONObject adSequeues = adParams.getJSONObject("adSequeue");
                    if (adSequeues != null) {
                        JSONArray bannerAdSequeue = adSequeues.getJSONArray(String.valueOf(AdType.BANNER.ordinal()));
                        if (bannerAdSequeue != null && bannerAdSequeue.length() > 0) {
                            bannersInit = new int[bannerAdSequeue.length()];
                            for (int i = 0; i < bannerAdSequeue.length(); i++) {
                                bannersInit[i] = bannerAdSequeue.getInt(i);
                            }
                        }
                        JSONArray interstitialAdSequeue = adSequeues.getJSONArray(String.valueOf(AdType.INTERSTITIAL.ordinal()));
                        if (interstitialAdSequeue != null && interstitialAdSequeue.length() > 0) {
                            interstitialsInit = new int[interstitialAdSequeue.length()];
                            for (int i = 0; i < interstitialAdSequeue.length(); i++) {
                                interstitialsInit[i] = interstitialAdSequeue.getInt(i);
                            }
                        }
                        JSONArray rewardVideoAdSequeue = adSequeues.getJSONArray(String.valueOf(AdType.REWARDVIDEO.ordinal()));
                        if (rewardVideoAdSequeue != null && rewardVideoAdSequeue.length() > 0) {
                            rewardVideosInit = new int[rewardVideoAdSequeue.length()];
                            for (int i = 0; i < rewardVideoAdSequeue.length(); i++) {
                                rewardVideosInit[i] = rewardVideoAdSequeue.getInt(i);
                            }
                        }
                        // IDs are read from the fy_* keys of the adParams object, reached only
                        // when adSequeue was present.
                        initAdParams(adParams);
                    }
                }
                Logger.d2(this, "使用缓存的服务器配置");
            } else {
                // With no cached config, IDs come from manifest meta-data and the default
                // priorities stay.
                initAdParams(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d2(this, "加载本地配置出错");
            initAdParams(null);
        }
    }

    /**
     * Ordinals index the loaded-entry keys, playInterval and lastPlayTime, and the config
     * sections, so reordering these constants changes how stored and server values are read.
     */
    public enum AdType {
        BANNER, INTERSTITIAL, REWARDVIDEO
    }


    /**
     * 广告平台
     */
    public static enum AdPlatform {
        /**
         * Values are used in keys, config and logs. getAdPlatformName relies on them running -1 to
         * 15 in declared order, so a new constant must keep that sequence.
         */
        NOAD(-1), ADMOB(0), ADMOB_BANNER(1), ADMOB_NATIVEBANNER(2), ADMOB_INTERSTITIAL(3), ADMOB_NATIVEINTERSTITIAL(4), UNITYADS_REWARDVIDEO(5), FBADS_NATIVEBANNER(6), FBADS_INTERSTITIAL(7), FBADS_REWARDVIDEO(8), UNITYADS(9), FBADS(10), UNITYADS_VIDEO(11), FBADS_NATIVEINTERSTITIAL(12), FBADS_BANNER(13), ADMOB_REWARDVIDEO(14), ADMOB_VIDEOINTERSTITIAL(15);

        private int value;

        private AdPlatform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A synchronized set because the scheduler threads, SDK callbacks and onResume all touch it.
     */
    Set<Integer> disableAdPlatform = Collections.synchronizedSet(new HashSet<Integer>(20));
    /**
     * Maps a platform value as a string to the time the waterfall last requested it; cleared by
     * clearDisableAdPlatform.
     */
    ConcurrentHashMap<String, Long> initTimes = new ConcurrentHashMap<String, Long>();
    /**
     * The platform of the ad last shown, -1 after a close or a Unity reward.
     */
    int currShowingAdPlatform = -1;

    /**
     * Implemented by both the internal listener and the game; status is 1 for available and 0 for
     * none.
     */
    public interface AdsUtilsListener {
        public void onClose(AdType adType, AdPlatform adPlatform);

        public void onReward(AdType adType, AdPlatform adPlatform, int result);

        public void onImpression(AdType adType, AdPlatform adPlatform);

        public void onLoaded(AdType adType, AdPlatform adPlatform);

        public void onError(AdType adType, AdPlatform adPlatform, String msg);

        public void onAdStatus(AdType adType, int status);
    }

    /**
     * "0" until init sets it to the HHmmss time, which tags every log event of the session.
     */
    String randGameId = "0";
    /**
     * Set by onPause and cleared by onResume; the three request ticks return early while it is
     * true.
     */
    boolean onPause = false;
}
