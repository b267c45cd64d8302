/*
 * Adapts a mobile ad SDK to the IAdAdapter interface for banner, interstitial (full-screen video),
 * reward video, native template and splash ads. init stores the manager, listener and config in
 * static fields, then on the main thread starts the SDK and creates the TTAdNative that every
 * later request uses; until then isInit is false and loads and most show calls return early. Each
 * ad type moves through load, ready, show and close, tracked in boolean flags that the SDK
 * callbacks update. Callbacks forward events to the LeqiAdListener and pass show and click events
 * to SNCC.showAd. Loaded views go into the banner, native and splash containers held by the
 * AdManager, and most entry points post their work through adManager.runInMainThread.
 */
package cn.cymezo.android.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.midevio.cc.SNCC;
import com.midevio.event.SNEvent;

import java.util.List;

/**
 * Most state is static, so every instance of this adapter shares the SDK handle, loaded ads,
 * activity, config and listener, while the ready and showing flags belong to the instance.
 */
public class CSJAdAdapter implements IAdAdapter {
    /**
     * Stays null until init's main-thread block has run, which is why request paths check isInit
     * before using it.
     */
    public static TTAdNative mTTAdNative;
    public static TTNativeExpressAd mttBannerNativeAd;

    public static TTNativeExpressAd mttNativeAd;
    private View bannerView;
    public static TTFullScreenVideoAd mttFullVideoAd;
    public static TTRewardVideoAd mttRewardVideoAd;
    /**
     * Captured once in init and used for SDK setup, the orientation query and as the host when a
     * full-screen or reward ad is shown.
     */
    public static Activity currActivity;
    /**
     * View of the latest loaded splash; when it is non-null and splashHasLoad is set, showSplash
     * attaches it directly instead of loading.
     */
    View SplashView;
    /**
     * Set only when a banner render starts; the banner and native render callbacks both log the
     * milliseconds elapsed since this value.
     */
    long startTime = 0;
    public static AdConfig adConfig;
    public static AdManager adManager;
    public static LeqiAdListener leqiAdListener;
    public static String TAG = "CSJAdAdapter";
    public static String X1TAG = "X1输出";

    /**
     * Set on the main thread only after TTAdSdk.init and createAdNative have both finished.
     */
    public static boolean isInit;
    boolean splashHasLoad = false;
    /**
     * The loading flags mark a request in flight and block duplicate preloads; isRewarded records
     * a verified reward during the current reward show.
     */
    boolean rewardAdLoading, interstitialLoading, isRewarded;
    /**
     * isNativeReady means mttNativeAd holds an unrendered or reusable ad; isNativeShowing means
     * the caller wants native visible, so a load that finishes renders at once.
     */
    private boolean isNativeReady, isNativeShowing, stopPreloadSplash;
    /**
     * The received flags mean a loaded ad is waiting and gate canShowInterstitialAd and
     * canShowRewardAd; isBannerShowing doubles as the guard against overlapping banner requests.
     */
    boolean interstitialReceived, rewardAdReceived, isSplashShowing = false, isBannerShowing, isBannerReady;

    /**
     * Position and size in pixels from the latest showNative, reused when a pending load completes
     * and by hideNative's replacement preload.
     */
    private float lastShowX, lastShowY, nativeWidth, nativeHeight;
    private View nativeView;

    @Override
    public void init(AdManager adManager, LeqiAdListener adListener, AdConfig adConfig) {
        // These assignments go through this but write static fields, so a later init on any
        // instance replaces what all instances share.
        this.adManager = adManager;
        this.leqiAdListener = adListener;
        this.adConfig = adConfig;
        this.currActivity = adManager.getActivity();

        // SDK setup runs on the main thread, and isInit is set only after the native handle
        // exists, so any request that runs earlier sees false and returns.
        adManager.runInMainThread(() -> {
            String appId = adConfig.appID;

            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(appId)
                    .appName(getAppName(currActivity))
                    .build();
            TTAdSdk.init(currActivity, config);
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(currActivity);

            isInit = true;

            if (isSplashShowing) {
                showSplash(adConfig.splashID);
            }
        });
    }


    /**
     * Returns null for a null context, or when the label lookup throws, in which case the error is
     * logged; otherwise the label is turned into a String with String.valueOf.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }

        String appName = null;
        try {
            appName = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable throwable) {
            Log.e(TAG, "getAppName >> e:" + throwable.toString());
        }
        return appName;
    }


    /**
     * Only a landscape configuration maps to HORIZONTAL; portrait and any other orientation value
     * map to VERTICAL. Needs init to have set currActivity.
     */
    public int GetApplicationOrientation() {
        //获取当前应用横竖屏信息
        return currActivity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL;
    }

    @Override
    public void showBannerAd(String bannerID, String type) {
        // Requests one banner and renders it when it arrives; rendering success attaches it to
        // bannerContainer. A call made while a banner is showing or loading does nothing.
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }

            if (isBannerShowing) {
                return;
            } else {
                isBannerShowing = true;
            }

            // With a loaded banner still held, the call returns before any new request and without
            // rendering, leaving isBannerShowing set to true.
            if (isBannerReady && mttBannerNativeAd != null) {
                return;
            }

            // Asks for a single 300 by 50 dp template; the attached size is recomputed from the
            // screen width in onRenderSuccess.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(bannerID)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(300, 50)//期望模板广告view的size,单位dp
                    .build();
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String msg) {
                    Log.e(TAG, "showBannerAd error : " + code + ", " + msg);
                    // Clearing the showing flag lets the next showBannerAd send a fresh request.
                    isBannerShowing = false;
                    leqiAdListener.onBannerAdError(code + "", msg);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    Log.e(TAG, "showBannerAd Load ");
                    // Only the first ad of the list is used; the code assumes the list is
                    // non-empty.
                    mttBannerNativeAd = ads.get(0);
                    isBannerReady = true;
                    // The SDK is asked to rotate banner creatives every 30 seconds (30 * 1000 ms).
                    mttBannerNativeAd.setSlideIntervalTime(30 * 1000);
                    // If hideBannerAd ran while the request was in flight, the flag is false and
                    // the ad is kept but not rendered.
                    if (isBannerShowing) {
                        bindBannerAdListener(mttBannerNativeAd);
                        startTime = System.currentTimeMillis();
                        mttBannerNativeAd.render();
                    }
                }
            });
        });
    }


    /**
     * Connects a banner's SDK callbacks: show and click go to the listener and SNCC.showAd, and a
     * successful render attaches the view at the bottom of bannerContainer.
     */
    final void bindBannerAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG, "广告被点击");
                leqiAdListener.onBannerAdClicked();
                // bannerView is the view attached by an earlier onRenderSuccess, so it is null if
                // a click arrives before the attach has run.
                SNCC.showAd(bannerView, SNEvent.AdPlatform.CSJ, adConfig.bannerID, SNEvent.AdType.BANNER, SNEvent.AdEvent.CLICK);
                Log.d(X1TAG, "CSJBanner click");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG, "广告展示");
                leqiAdListener.onBannerAdShow();
                SNCC.showAd(bannerView, SNEvent.AdPlatform.CSJ, adConfig.bannerID, SNEvent.AdType.BANNER, SNEvent.AdEvent.SHOW);
                Log.d(X1TAG, "CSJBanner show");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                Log.d(TAG, msg + " code:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(TAG, " banner渲染成功" + (System.currentTimeMillis() - startTime));
                // The container is emptied first so at most one banner view sits in it.
                adManager.bannerContainer.removeAllViews();
                view.setBottom(0);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                Point point = new Point();
                adManager.getActivity().getWindowManager().getDefaultDisplay().getSize(point);

                // banner宽度固定为屏幕宽度的70%，高度按比例缩放
                params.width = (int) (0.7 * point.x);
                // Height keeps the rendered aspect ratio: on a 1080 px wide screen the width is
                // 756, and a 300 by 50 render gives 756 * 50 / 300 = 126 px high.
                params.height = (int) (params.width * height / width);

                params.gravity = Gravity.CENTER;
                // BOTTOM sets the vertical gravity bits, overriding the vertical centering from
                // CENTER, so the banner ends up horizontally centered and bottom-aligned.
                params.gravity |= Gravity.BOTTOM;
                params.bottomMargin = 0;
                params.topMargin = 0;

                // The showing flag is checked again when the attach runs, so a hide that happens
                // between render and attach leaves the container empty.
                adManager.runInMainThread(() -> {
                    if (isBannerShowing) {
                        adManager.bannerContainer.addView(view, params);
                        bannerView = view;
                    }
                });
            }
        });
        // Only ads whose interaction type is download get the download listener, and its handlers
        // only log.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.d(TAG, "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(TAG, "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(TAG, "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(TAG, "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(TAG, "点击安装");

            }
        });
    }

    @Override
    public void hideBannerAd() {

        // Clearing isBannerReady as well means the next showBannerAd sends a new request instead
        // of returning early on the kept ad.
        adManager.runInMainThread(() -> {
            if (bannerView != null) {
                bannerView.setVisibility(View.INVISIBLE);
                adManager.bannerContainer.removeAllViews();
                bannerView = null;
            }

            isBannerShowing = false;
            isBannerReady = false;

        });
    }

    @Override
    public void showInterstitialAd(String interstialId) {
        // Shows the ad that preloadInterstitialAd delivered; nothing is requested here, so without
        // a completed preload (or with enableInterstitial off) the call only logs.
        adManager.runInMainThread(() -> {
            if (!canShowInterstitialAd(interstialId)) {
                Log.d(TAG, "interstitial ad is loading or loaded, skip!");
                return;
            }
            // The interaction listener is set again on each show, capturing the id passed to this
            // call for the reporting calls.
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d(TAG, "interstitial ad onAdShow");
                    leqiAdListener.onInterstitialAdShow();
                    SNCC.showAd(null, SNEvent.AdPlatform.CSJ, interstialId, SNEvent.AdType.FULL_SCREEN_VIDEO, SNEvent.AdEvent.SHOW);
                    Log.d(X1TAG, "CSJInterstitial show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d(TAG, "interstitial ad click");
                    leqiAdListener.onInterstitialAdClicked();
                    SNCC.showAd(null, SNEvent.AdPlatform.CSJ, interstialId, SNEvent.AdType.FULL_SCREEN_VIDEO, SNEvent.AdEvent.CLICK);
                    Log.d(X1TAG, "CSJInterstitial click");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "interstitial ad close");
                    // Closing drops the ad and clears both flags, so canShowInterstitialAd turns
                    // false and the next preload is allowed to request again.
                    mttFullVideoAd = null;
                    interstitialLoading = false;
                    interstitialReceived = false;
                    leqiAdListener.onInterstitialAdClose();
                }

                @Override
                public void onVideoComplete() {
                    Log.d(TAG, "interstitial ad complete");
                    leqiAdListener.onInterstitialAdVideoComplete();
                }

                @Override
                public void onSkippedVideo() {
                    Log.d(TAG, "interstitial ad skipped");
                }
            });
            if (mttFullVideoAd == null) {
                interstitialLoading = false;
                interstitialReceived = false;
                return;
            }

            // If showing throws, the flags are cleared so a later preload is not blocked by a
            // ready flag that no longer holds.
            try {
                mttFullVideoAd.showFullScreenVideoAd(currActivity);
            } catch (Exception e) {
                interstitialLoading = false;
                interstitialReceived = false;
                Log.e(TAG, "show interstitialAD error", e);
            }

        });
    }

    @Override
    public void preloadInterstitialAd(String interstialID, String type) {
        // Requests one full-screen video unless one is already loading or loaded; the result is
        // reported to the listener and stored for showInterstitialAd.
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }
            if (interstitialLoading) {
                Log.e(TAG, "interstitial ad is loading! skip load!");
                return;
            }
            if (interstitialReceived) {
                Log.e(TAG, "interstitial ad is ready! skip load!");
                return;
            }
            // Set before the request goes out, so repeated calls during the load are skipped.
            interstitialLoading = true;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(interstialID)
                    .setSupportDeepLink(true)
                    //模板广告需要设置期望个性化模板广告的大小,单位dp,全屏视频场景，只要设置的值大于0即可
                    .setExpressViewAcceptedSize(500, 500)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(GetApplicationOrientation()) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build();
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "preloadInterstitialAd onError" + message);
                    // interstitialReceived stays false after an error, so the next preload call
                    // retries.
                    mttFullVideoAd = null;
                    interstitialLoading = false;
                    leqiAdListener.onInterstitialAdError(code + "", message);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    Log.d(TAG, "preloadInterstitialAd FullVideoAd loaded");
                    mttFullVideoAd = ttFullScreenVideoAd;
                    interstitialLoading = false;
                    // From here canShowInterstitialAd returns true, provided enableInterstitial is
                    // on.
                    interstitialReceived = true;
                    leqiAdListener.onInterstitialAdLoaded();
                }

                @Override
                public void onFullScreenVideoCached() {
                    Log.d(TAG, "preloadInterstitialAd FullVideoAd onFullScreenVideoCached");
                }
            });
        });
    }


    @Override
    public boolean canShowInterstitialAd(String interstialId) {
        // The id argument is not used; the answer depends only on the config switch and whether a
        // loaded ad is waiting.
        return adConfig.enableInterstitial && interstitialReceived;
    }

    @Override
    public void preloadRewardVideoAd(String rewardVideoAdId, String type) {
        // Loads one reward video and binds its playback and download listeners on arrival;
        // showRewardAd later plays it and onAdClose reports any reward.
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }
            if (rewardAdLoading) {
                Log.e(TAG, "reward video ad is loading! skip load!");
                return;
            }
            if (rewardAdReceived) {
                Log.e(TAG, "reward video ad is ready! skip load!");
                return;
            }

            rewardAdLoading = true;
            // Two ads are requested, but the load callback hands over a single TTRewardVideoAd;
            // the user id and media extra are fixed strings.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(rewardVideoAdId) //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(2) //请求广告数量为1到3条
                    .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size,单位dp
                    .setUserID("user123")//用户id,必传参数
                    .setOrientation(GetApplicationOrientation()) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .setMediaExtra("media_extra") //用户透传的信息,可不传
                    .build();
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, message);
                    rewardAdLoading = false;
                    leqiAdListener.onRewardAdError(code + "", message);
                }

                @Override
                public void onRewardVideoCached() {
                    Log.i(TAG, "rewardVideoAd video cached");
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    Log.i(TAG, "rewardVideoAd loaded");
                    mttRewardVideoAd = ttRewardVideoAd;
                    rewardAdLoading = false;
                    // From here canShowRewardAd returns true when enableReward is on, and further
                    // preloads are skipped until close or a play error.
                    rewardAdReceived = true;
                    leqiAdListener.onRewardAdLoaded();
                    // The listener captures the id given to this preload, so show and click
                    // reports carry that id whatever id showRewardAd receives.
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.i(TAG, "rewardVideoAd show");
                            leqiAdListener.onRewardAdShow();
                            SNCC.showAd(null, SNEvent.AdPlatform.CSJ, rewardVideoAdId, SNEvent.AdType.REWARD_VIDEO, SNEvent.AdEvent.SHOW);
                            Log.d(X1TAG, "CSJReward show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.i(TAG, "rewardVideoAd bar click");
                            leqiAdListener.onRewardAdClicked();
                            SNCC.showAd(null, SNEvent.AdPlatform.CSJ, rewardVideoAdId, SNEvent.AdType.REWARD_VIDEO, SNEvent.AdEvent.CLICK);
                            Log.d(X1TAG, "CSJReward click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.i(TAG, "rewardVideoAd close");
                            // All state is cleared before the listener hears of the close, so a
                            // new preload can start from onRewardAdClose; the rewarded event comes
                            // after close, and only when onRewardVerify confirmed it.
                            rewardAdLoading = false;
                            rewardAdReceived = false;
                            mttRewardVideoAd = null;
                            leqiAdListener.onRewardAdClose();
                            if (isRewarded) {
                                leqiAdListener.onRewardAdRewarded();
                                isRewarded = false;
                            }

                        }

                        @Override
                        public void onVideoComplete() {
                            Log.i(TAG, "rewardVideoAd complete");
                            leqiAdListener.onRewardAdVideoComplete();
                        }

                        @Override
                        public void onVideoError() {
                            // A playback error clears the ad and flags without calling the
                            // listener, so the caller learns of it only through canShowRewardAd
                            // turning false.
                            mttRewardVideoAd = null;
                            rewardAdLoading = false;
                            rewardAdReceived = false;
                            Log.e(TAG, "激励视频播放失败");
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                            Log.i(TAG, "verify:" + rewardVerify + " amount:" + rewardAmount +
                                    " name:" + rewardName + " code:" + code + " msg:" + msg);
                            // Only a verified reward sets the flag.
                            if (rewardVerify) {
                                isRewarded = true;
                            }
                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                    // Unlike the banner and native paths, the download listener is set regardless
                    // of interaction type; its handlers only log.
                    mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                        }
                    });
                }
            });
        });
    }


    @Override
    public void showRewardAd(String rewardVideoAdId) {
        // Plays the preloaded reward video in currActivity; the reward itself is reported later
        // from onAdClose.
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }

            if (!canShowRewardAd(rewardVideoAdId)) {
                Log.d(TAG, "reward ad is loading or loaded, skip!");
                return;
            }

            try {
                // Reset before playing so a flag left over from an earlier show cannot grant a
                // reward for this one.
                isRewarded = false;
                mttRewardVideoAd.showRewardVideoAd(currActivity);
            } catch (Exception e) {
                // A failed show clears the flags so the next preload can request a new ad.
                rewardAdLoading = false;
                rewardAdReceived = false;
                Log.e(TAG, "show RewardAd Exception", e);
            }
        });
    }


    @Override
    public boolean canShowRewardAd(String rewardVideoAdId) {
        // Like canShowInterstitialAd, the id is ignored; a loaded ad plus the config switch
        // decide.
        return adConfig.enableReward && rewardAdReceived;
    }


    /**
     * Scales by densityDpi / 160 and truncates: at densityDpi 480 the factor is 3, so 50 dp
     * becomes 150 px.
     */
    public int convertDpToPixel(float dp) {
        Resources resources = adManager.getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Inverse of the above, also truncating: at densityDpi 480, 900 px becomes 300 dp and 100 px
     * becomes 33.
     */
    public int convertPixelsToDp(float px) {
        Resources resources = adManager.getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * 加载原生广告
     */
    private void LoadNative(float w, float h) {
        // Does not post itself to the main thread; showNative and hideNative call it from inside
        // their own main-thread blocks. w and h are pixels and are converted to dp for the
        // request.
        if (!isInit) {
            return;
        }
        Log.e(TAG, "loadNative size" + w + ", " + h);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfig.nativeID)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(convertPixelsToDp(w), convertPixelsToDp(h))//期望模板广告view的size,单位dp
                .build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // After an error isNativeShowing stays true and isNativeReady stays false, so the
                // next showNative sends another request.
                Log.e(TAG, "loadNative error" + code + ", " + message);

                leqiAdListener.onNativeAdError(code + "", message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves native unready without telling the listener.
                if (ads == null || ads.size() == 0) {
                    isNativeReady = false;
                    return;
                }
                mttNativeAd = ads.get(0);
                // Listeners are bound as soon as the ad arrives, so a later render reports through
                // bindAdListener.
                bindAdListener(mttNativeAd);

                if (mttNativeAd != null) {
                    isNativeReady = true;

                    // 如果当前应该显示，说明预加载完成
                    if (isNativeShowing) {
                        // A show was waiting on this load, so showNative runs again with the
                        // stored position and this request's size; being ready now, it goes on to
                        // render.
                        showNative(lastShowX, lastShowY, w, h);
                    }

                } else {
                    Log.e(TAG, "loadNative mttNativeAd is null");
                }

            }
        });
    }

    /**
     * 在指定位置显示原生广告
     *
     * @param pCenterX 左边距（像素）
     * @param pCenterY 上边距（像素）
     * @param width    宽度（像素）
     * @param height   高度（像素）
     */
    @Override
    public void showNative(float pCenterX, float pCenterY, float width, float height) {
        // Positions nativeContainer with the given pixel margins and size, then renders the held
        // ad; when none is held it starts a load whose callback comes back here.
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }

            // Stored even when the call ends in a load, so the load callback and hideNative can
            // reuse them.
            lastShowX = pCenterX;
            lastShowY = pCenterY;
            nativeWidth = width;
            nativeHeight = height;
            isNativeShowing = true;

            FrameLayout.LayoutParams lp = new FrameLayout
                    .LayoutParams((int) width, (int) height);
            lp.topMargin = (int) pCenterY;
            lp.leftMargin = (int) pCenterX;
            // Coordinates become margins of nativeContainer itself: showNative(100, 200, 600, 300)
            // puts a 600 by 300 px container 100 px from the left and 200 px from the top.
            adManager.nativeContainer.setLayoutParams(lp);

            // 未缓存
            if (!isNativeReady) {
                // Returns right after the request; LoadNative's callback re-enters showNative if
                // isNativeShowing is still set.
                LoadNative(width, height);
                return;
            }

            // 存在nativeView的话先削掉父视图
            if (nativeView != null) {
                if (nativeView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) nativeView.getParent();
                    parent.removeView(nativeView);
                }
            }

            // The held ad is rendered again on every show; the view is added to the container only
            // in onRenderSuccess.
            mttNativeAd.render();
        });
    }


    /**
     * Connects a native ad's SDK callbacks: show and click go to the listener and SNCC.showAd, and
     * a successful render places the view in nativeContainer.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.e("ExpressView", "native广告被点击");
                leqiAdListener.onNativeAdClicked();
                SNCC.showAd(nativeView, SNEvent.AdPlatform.CSJ, adConfig.nativeID, SNEvent.AdType.NATIVE, SNEvent.AdEvent.CLICK);
                Log.d(X1TAG, "CSJNative click");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e("ExpressView", "展示native广告");
                leqiAdListener.onNativeAdShow();
                SNCC.showAd(nativeView, SNEvent.AdPlatform.CSJ, adConfig.nativeID, SNEvent.AdType.NATIVE, SNEvent.AdEvent.SHOW);
                Log.d(X1TAG, "CSJNative show");

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime));
                // The container is not cleared here; showNative detaches the previous nativeView
                // before each render instead.
                nativeView = view;
                nativeView.setBackgroundColor(Color.WHITE);
                adManager.nativeContainer.addView(nativeView);
            }
        });
        // As with banners, only download-type ads get a download listener, and all its handlers
        // are empty.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }
        });
    }

    @Override
    public void hideNative() {
        // Removes the shown native view, then preloads a replacement so the next showNative only
        // has to render.
        adManager.runInMainThread(() -> {
            // Nothing has ever loaded, so there is no view to remove and no size to preload. A
            // first load still pending is no longer shown.
            if (mttNativeAd == null) {
                isNativeShowing = false;
                return;
            }

            if (nativeView != null) {
                nativeView.setVisibility(View.INVISIBLE);
                adManager.nativeContainer.removeAllViews();
                nativeView = null;
            }
            // Clearing isNativeShowing before the preload means the new ad is stored when it
            // arrives but not shown until showNative is called.
            isNativeReady = false;
            isNativeShowing = false;

            // nativeWidth and nativeHeight are pixels from the last showNative; LoadNative
            // converts them to dp.
            LoadNative(nativeWidth, nativeHeight);
        });
    }

    @Override
    public void showSplash(String splashID) {
        // Attaches a preloaded splash view if one is held, otherwise starts a load whose callback
        // calls back into showSplash once the view exists.
        adManager.runInMainThread(() -> {
            if (!isInit) {
                Log.e(TAG, "showSplash Error no init");
                return;
            }
            // Marks a show as pending, which onSplashAdLoad uses to display the view as soon as it
            // loads.
            isSplashShowing = true;

            // A preloaded splash is attached directly; once it has been shown and removed, a new
            // one is loaded. stopPreloadSplash is never cleared in this class, so after the first
            // preloaded show no hide starts another preload.
            if (splashHasLoad && SplashView != null) {
                adManager.splashContainer.addView(SplashView);
                stopPreloadSplash = true;
            } else {
                loadSplash(splashID);
            }

        });
    }

    /**
     * Requests one splash ad; a successful load stores its view and wires skip and countdown end
     * to close it, while error and timeout both end in hideSplash.
     */
    private void loadSplash(String splashID) {
        adManager.runInMainThread(() -> {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(splashID)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            // The 3000 passed after the listener is the load's timeout in milliseconds; when it
            // runs out, onTimeout fires.
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "showSplash Error" + message);
                    leqiAdListener.onSplashAdError(code + "", message);
                    // Errors also count as loaded; with SplashView null a later showSplash loads
                    // again. Preloading stops, so hideSplash does not retry a failing splash.
                    splashHasLoad = true;
                    stopPreloadSplash = true;
                    hideSplash();
                }

                @Override
                public void onTimeout() {
                    // Handled like an error, except the listener is not notified.
                    splashHasLoad = true;
                    stopPreloadSplash = true;
                    Log.e(TAG, "开屏广告加载超时");
                    hideSplash();
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    Log.i(TAG, "showSplash Load");

                    // A null ad leaves every flag unchanged, so a pending show stays pending.
                    if (ad == null) {
                        return;
                    }

                    //获取SplashView
                    if (SplashView != null && splashHasLoad) {
                        // A newer load replaces a splash view that may still be attached to the
                        // container.
                        adManager.splashContainer.removeView(SplashView);
                    }

                    SplashView = ad.getSplashView();
                    // With both set, the showSplash call below takes the attach branch instead of
                    // loading again.
                    splashHasLoad = true;

                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.i(TAG, "开屏广告点击");
                            leqiAdListener.onSplashAdClicked();
                            SNCC.showAd(null, SNEvent.AdPlatform.CSJ, splashID, SNEvent.AdType.SPLASH, SNEvent.AdEvent.CLICK);
                            Log.d(X1TAG, "CSJsplash click");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.i(TAG, "开屏广告展示");
                            leqiAdListener.onSplashAdShow();
                            SNCC.showAd(null, SNEvent.AdPlatform.CSJ, splashID, SNEvent.AdType.SPLASH, SNEvent.AdEvent.SHOW);
                            Log.d(X1TAG, "CSJsplash show");
                        }

                        @Override
                        public void onAdSkip() {
                            // Skipping and the countdown ending are handled alike: the listener
                            // hears a close and hideSplash removes the view.
                            Log.i(TAG, "开屏广告跳过");
                            leqiAdListener.onSplashAdClose();
                            hideSplash();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.i(TAG, "开屏广告倒计时结束");
                            leqiAdListener.onSplashAdClose();
                            hideSplash();
                        }

                    });

                    // A show requested before the load finished is completed here through
                    // showSplash, which now finds the loaded view and attaches it.
                    if (isSplashShowing) {
                        showSplash(splashID);
                        isSplashShowing = false;
                    }
                }
            }, 3000);
        });
    }


    /**
     * Clears the pending show, removes the splash view, and may load the next splash for a later
     * showSplash.
     */
    final void hideSplash() {
        adManager.runInMainThread(() -> {
            isSplashShowing = false;

            if (SplashView != null) {
                SplashView.setVisibility(View.INVISIBLE);
                // removeAllViews empties the whole splash container, and nulling SplashView makes
                // the next showSplash load instead of reattaching.
                adManager.splashContainer.removeAllViews();
                SplashView = null;
            }

            // After a splash closes, the next one is preloaded unless splash is disabled, a
            // preloaded splash has already been shown or a load has failed.
            if (adConfig.enableSplash && !stopPreloadSplash) {
                // The preload uses the configured splash id, not the id of the show that just
                // ended.
                loadSplash(adConfig.splashID);
            }
        });
    }
}
