/*
 * Adapts the ad SDK to IAdAdapter for banner, interstitial, rewarded video, native express and
 * splash ads. Each load, show, click, close and error goes to the shared LeqiAdListener, and shows
 * and clicks are also reported through SNCC.showAd. init stores the manager, listener and config
 * in static fields and initializes the SDK in a task run through adManager.runInMainThread. Until
 * that task sets isInit, most load and show calls return without doing anything. Interstitial and
 * reward ads go preload, then a canShow check, then show, and their close callbacks clear the
 * flags so the next preload can run. Native ads load on demand and reload after they are hidden,
 * while splash ads alternate between showSplash and LoadSplash until the fetched ad has loaded.
 */
package cn.cymezo.android.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;
import com.midevio.cc.SNCC;
import com.midevio.event.SNEvent;

import java.util.List;
import java.util.Map;

/**
 * 广点通广告  实现类
 */
public class GDTAdAdapter implements IAdAdapter {
    public static String TAG = "GDTAdAdapter";
    /**
     * Separate log tag, used only on the log lines that follow an SNCC.showAd show or click
     * report.
     */
    public static String X1TAG="X1输出";
    /**
     * These four references are static, so every instance shares them and each init call
     * overwrites them; they stay null until init runs.
     */
    public static Activity currActivity = null;
    public static LeqiAdListener leqiAdListener = null;

    public static AdManager adManager = null;

    public static AdConfig adConfig = null;

    /**
     * Set only inside the task posted by init, after the SDK has been initialized; load and show
     * methods return early while it is false.
     */
    public static boolean isInit = false;
    //banner
    boolean isBannerShowing = false;
    /**
     * The single banner view; showBannerAd replaces it on each load, and hideBannerAd destroys it
     * and sets it to null.
     */
    UnifiedBannerView bannerView;
    /**
     * True once a banner has been received; showBannerAd then creates no new view until
     * hideBannerAd clears it.
     */
    boolean isBannerReady = false;
    //插页
    UnifiedInterstitialAD iAD;
    /**
     * True from the preload call until onADReceive or onNoAD, so a second preload is skipped
     * meanwhile.
     */
    boolean interstitialLoading = false;
    /**
     * True from onADReceive until onADClosed; canShowInterstitialAd checks it together with the
     * config switch.
     */
    boolean interstitialReceived = false;
    //激励视频
    RewardVideoAD rewardAD;
    /**
     * Set by onReward during playback and read in onADClose, so the reward is reported only after
     * the close; showRewardAd clears it before each show.
     */
    boolean isRewarded = false;
    /**
     * Same pattern as the interstitial flags, except that onError clears only the loading flag.
     */
    boolean rewardAdLoading = false;
    boolean rewardAdReceived = false;
    //原生广告
    View nativeView;
    /**
     * First ad of the last successful native load; hideNative destroys it and starts a new load,
     * and the field keeps the reference until that load succeeds.
     */
    NativeExpressADData2 ntAdData2;
    /**
     * Position from the last showNative call, reused when a load that finishes while the ad should
     * be showing calls showNative again.
     */
    float lastShowX, lastShowY;
    /**
     * True from showNative until hideNative; a native load that completes in this window shows its
     * ad at once.
     */
    boolean isNativeShowing = false;
    boolean isNativeReady = false;
    //开屏
    private SplashAD splashAD;
    private boolean isSplashShowing = false;
    /**
     * Once true, hideSplash no longer preloads another splash; set after a splash is shown or
     * after a fetch fails.
     */
    private boolean stopPreloadSplash;
    /**
     * True from the start of a splash fetch until it is shown, dismissed or fails; LoadSplash uses
     * it so that it does not start a second fetch.
     */
    boolean isSplashReady = false;
    /**
     * Set by onADLoaded and cleared by hideSplash; showSplash shows the ad only while this is
     * true.
     */
    boolean splashLoaded = false;
    /**
     * Set by onNoAD and consumed once by LoadSplash, which clears it and stops there.
     */
    boolean splashFailed = false;

    /**
     * Size from the last showNative call; hideNative uses it to preload the next native ad at the
     * same size.
     */
    private float nativeHeight;
    private float nativeWidth;

    /**
     * Native loader; LoadNative replaces it with a new one on each call.
     */
    private NativeExpressAD2 ntAD2;

    @Override
    public void init(AdManager adM, LeqiAdListener listener, AdConfig config) {
        // The references are stored at once, while the SDK initialization and the isInit flag wait
        // for the posted task.
        adManager = adM;
        leqiAdListener = listener;
        adConfig = config;

        currActivity = adManager.getActivity();
        adManager.runInMainThread(() -> {
            // Initializes the SDK with the app ID from the config, then sets the channel to 3 as
            // given.
            GDTADManager.getInstance().initWith(currActivity, config.appID);
            GlobalSetting.setChannel(3);
            isInit = true;
            if (isSplashShowing) {
                showSplash(adConfig.splashID);
            }
        });
    }

    /**
     * 获取app名称
     *
     * @param context 上下文
     */
    public static String getAppName(Context context) {
        // Returns null for a null context and for any Throwable thrown while reading the label,
        // which is logged; otherwise the label becomes a String through String.valueOf.
        if (context == null) {
            return null;
        }
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable e) {
            Log.e(TAG, "getAppName >> e:" + e.toString());
        }
        return null;
    }

    @Override
    public void showBannerAd(String placeID, String size) {
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }
            // Repeated calls while a banner is requested or shown return here; onNoAD and
            // hideBannerAd clear this flag.
            if (isBannerShowing) {
                return;
            }
            isBannerShowing = true;
            // A banner that was already received is kept as it is; only the showing flag is set.
            if (isBannerReady) {
                return;
            }
            // A banner that failed to load is still set here; it is destroyed before it is replaced.
            if (bannerView != null) {
                bannerView.destroy();
            }
            bannerView = new UnifiedBannerView(currActivity, placeID, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    isBannerShowing = false;
                    leqiAdListener.onBannerAdError(adError.getErrorCode() + "", adError.getErrorMsg());
                    Log.e(TAG, "banner广告加载失败 errorCode=" + adError.getErrorCode() + " errorMsg=" + adError.getErrorMsg());
                }

                @Override
                public void onADReceive() {
                    // Emptied first so the container holds only this banner view.
                    AdManager.bannerContainer.removeAllViews();
                    Log.i(TAG, "banner 广告加载成功");
                    isBannerReady = true;
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Width is 70% of the display width and height keeps a 6.4:1 ratio; on a
                    // display 1080 px wide that gives 756 by 118 px, since 756 / 6.4 = 118.125 is
                    // truncated.
                    Point outPoint = new Point();
                    adManager.getActivity().getWindowManager().getDefaultDisplay().getSize(outPoint);
                    lp.width = (int) (outPoint.x * 0.7);
                    lp.height = (int) (lp.width / 6.4f);
                    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    lp.bottomMargin = 0;
                    lp.topMargin = 0;
                    // hideBannerAd sets the field to null, so a banner received after a hide is
                    // not added or reported.
                    if (bannerView != null) {
                        AdManager.bannerContainer.addView(bannerView, lp);
                        leqiAdListener.onBannerAdShow();
                        // Reports the show with the banner view, platform YLH, the place ID, type
                        // BANNER and event SHOW.
                        SNCC.showAd(bannerView, SNEvent.AdPlatform.YLH, placeID, SNEvent.AdType.BANNER, SNEvent.AdEvent.SHOW);
                        Log.d(X1TAG,"GDTBanner show");
                    }
                }

                @Override
                public void onADClosed() {
                    Log.i(TAG, "banner 广告关闭");
                }

                @Override
                public void onADClicked() {
                    Log.i(TAG, "banner 广告点击");
                    leqiAdListener.onBannerAdClicked();
                    // The click report uses the view in the bannerView field at the time of the
                    // click.
                    SNCC.showAd(bannerView, SNEvent.AdPlatform.YLH, placeID, SNEvent.AdType.BANNER, SNEvent.AdEvent.CLICK);
                    Log.d(X1TAG,"GDTBanner click");
                }


                @Override
                public void onADExposure() {
                }

                @Override
                public void onADCloseOverlay() {
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADOpenOverlay() {
                }
            });
            // Passes 30 as the refresh setting before the load starts.
            bannerView.setRefresh(30);
            bannerView.loadAD();
        });
    }

    @Override
    public void hideBannerAd() {
        adManager.runInMainThread(() -> {
            // Does nothing if no banner was created; otherwise the container is emptied, the view
            // is destroyed and both flags are cleared, so the next showBannerAd builds a new
            // banner.
            if (bannerView != null) {
                AdManager.bannerContainer.removeAllViews();
                bannerView.destroy();
                bannerView = null;
                isBannerShowing = false;
                isBannerReady = false;
            }
        });
    }

    @Override

    //预加载插屏
    public void preloadInterstitialAd(String placeID, String size) {
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }
            // A load in progress or an ad already received is not replaced; only onADClosed clears
            // the received flag.
            if (interstitialLoading) {
                Log.e(TAG, "interstitial ad is loading! skip load!");
                return;
            }
            if (interstitialReceived) {
                Log.e(TAG, "interstitial ad is ready! skip load!");
                return;
            }

            // Stays true until onADReceive or onNoAD, which blocks further preloads in the
            // meantime.
            interstitialLoading = true;
            iAD = new UnifiedInterstitialAD(currActivity, placeID, new UnifiedInterstitialADListener() {

                @Override
                public void onADReceive() {
                    Log.i(TAG, "插屏广告加载成功");
                    interstitialLoading = false;
                    interstitialReceived = true;
                    leqiAdListener.onInterstitialAdLoaded();
                    // The media listener is attached only after the ad is received; of its
                    // callbacks, only onVideoComplete reaches the listener.
                    iAD.setMediaListener(new UnifiedInterstitialMediaListener() {

                        @Override
                        public void onVideoInit() {
                            Log.i(TAG, "插屏视频初始化完成");
                        }

                        @Override
                        public void onVideoLoading() {

                        }

                        @Override
                        public void onVideoReady(long duration) {
                            Log.i(TAG, "插屏视频准备完毕");
                        }

                        @Override
                        public void onVideoStart() {

                        }

                        @Override
                        public void onVideoPause() {

                        }

                        @Override
                        public void onVideoComplete() {
                            leqiAdListener.onInterstitialAdVideoComplete();
                            Log.i(TAG, "插屏视频播放完毕");
                        }

                        @Override
                        public void onVideoError(AdError error) {
                            Log.e(TAG, "插屏视频播放失败 errCode=" + error.getErrorCode() + " errorMsg=" + error.getErrorMsg());
                        }

                        @Override
                        public void onVideoPageOpen() {

                        }

                        @Override
                        public void onVideoPageClose() {

                        }
                    });
                }

                @Override
                public void onNoAD(AdError adError) {
                    // Drops the failed ad object and clears the loading flag so the next preload
                    // creates a new one; the received flag is left as it was.
                    iAD = null;
                    interstitialLoading = false;
                    Log.e(TAG, "插屏广告加载失败 errCode=" + adError.getErrorCode() + " errorMsg=" + adError.getErrorMsg());
                    leqiAdListener.onInterstitialAdError(adError.getErrorCode() + "", adError.getErrorMsg());
                }

                @Override
                public void onADOpened() {
                    Log.i(TAG, "插屏广告展示");
                    leqiAdListener.onInterstitialAdShow();
                    // Reported with no view and type FULL_SCREEN_VIDEO, the same type the click
                    // report below uses.
                    SNCC.showAd(null, SNEvent.AdPlatform.YLH, placeID, SNEvent.AdType.FULL_SCREEN_VIDEO, SNEvent.AdEvent.SHOW);
                    Log.d(X1TAG,"GDTInterstitial show");
                }

                @Override
                public void onADExposure() {
                    Log.i(TAG, "插屏广告曝光");
                }

                @Override
                public void onADClicked() {
                    Log.i(TAG, "插屏广告点击");
                    leqiAdListener.onInterstitialAdClicked();
                    SNCC.showAd(null, SNEvent.AdPlatform.YLH, placeID, SNEvent.AdType.FULL_SCREEN_VIDEO, SNEvent.AdEvent.CLICK);
                    Log.d(X1TAG,"GDTInterstitial click");
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADClosed() {
                    Log.i(TAG, "插屏广告关闭");
                    // Clearing all three lets preloadInterstitialAd load a fresh ad; the listener
                    // is told only after the state is reset.
                    iAD = null;
                    interstitialLoading = false;
                    interstitialReceived = false;
                    leqiAdListener.onInterstitialAdClose();
                }

                @Override
                public void onVideoCached() {
                }
            });
            //加载视频
            iAD.loadFullScreenAD();
        });
    }

    @Override
    public void showInterstitialAd(String placeID) {
        adManager.runInMainThread(() -> {
            // Needs the interstitial enabled in the config and an ad received; otherwise nothing
            // is shown.
            if (!canShowInterstitialAd(placeID)) {
                Log.d(TAG, "interstitial ad is loading or loaded, skip!");
                return;
            }
            try {
                // If the ad object has already been dropped while the received flag is still set,
                // both flags are reset so a new preload can run.
                if (iAD == null) {
                    interstitialLoading = false;
                    interstitialReceived = false;
                    return;
                }
                iAD.showFullScreenAD(currActivity);
            } catch (Exception ex) {
                // A show that throws also resets the flags, so the next preload is not skipped.
                interstitialLoading = false;
                interstitialReceived = false;
                Log.e(TAG, "show interrstitialAD error", ex);
            }
        });
    }

    @Override
    public void preloadRewardVideoAd(String placeID, String size) {
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }
            // As with interstitials, a load in progress or a received ad blocks a new preload
            // until onError or onADClose.
            if (rewardAdLoading) {
                Log.e(TAG, "reward video ad is loading! skip load!");
                return;
            }
            if (rewardAdReceived) {
                Log.e(TAG, "reward video ad is ready! skip load!");
                return;
            }
            rewardAdLoading = true;
            rewardAD = new RewardVideoAD(currActivity, placeID, new RewardVideoADListener() {

                @Override
                public void onADLoad() {
                    Log.i(TAG, "激励广告加载成功");
                    // From here canShowRewardAd returns true, as long as rewards are enabled in
                    // the config.
                    rewardAdLoading = false;
                    rewardAdReceived = true;
                    leqiAdListener.onRewardAdLoaded();
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onADShow() {
                    leqiAdListener.onRewardAdShow();
                    Log.i(TAG, "激励广告展示");
                    SNCC.showAd(null, SNEvent.AdPlatform.YLH, placeID, SNEvent.AdType.REWARD_VIDEO, SNEvent.AdEvent.SHOW);
                    Log.d(X1TAG,"GDTreward show");
                }

                @Override
                public void onADExpose() {
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    Log.i(TAG, "进入激励奖励回调");
                    isRewarded = true;
                }

                @Override
                public void onADClick() {
                    leqiAdListener.onRewardAdClicked();
                    Log.i(TAG, "激励广告被点击");
                    SNCC.showAd(null, SNEvent.AdPlatform.YLH, placeID, SNEvent.AdType.REWARD_VIDEO, SNEvent.AdEvent.CLICK);
                    Log.d(X1TAG,"GDTreward click");
                }

                @Override
                public void onVideoComplete() {
                    Log.i(TAG, "激励广告播放完毕");
                    leqiAdListener.onRewardAdVideoComplete();
                }

                @Override
                public void onADClose() {
                    // Resets the flags and drops the ad object so the next preload loads a new
                    // one; onRewardAdClose comes first, then onRewardAdRewarded only if onReward
                    // fired during this show.
                    rewardAdLoading = false;
                    rewardAdReceived = false;
                    rewardAD = null;
                    leqiAdListener.onRewardAdClose();
                    if (isRewarded) {
                        leqiAdListener.onRewardAdRewarded();
                        isRewarded = false;
                    }
                    Log.i(TAG, "激励广告被关闭");
                }

                @Override
                public void onError(AdError error) {
                    // Only the loading flag is cleared; unlike the other ad types, the code and
                    // message are passed with the prefixes errorCode= and errorMsg=.
                    rewardAdLoading = false;
                    leqiAdListener.onRewardAdError("errorCode=" + error.getErrorCode(), "errorMsg=" + error.getErrorMsg());
                    Log.e(TAG, "激励广告加载失败 errorCode=" + error.getErrorCode() + " errorMsg=" + error.getErrorMsg());
                }
            });
            rewardAD.loadAD();
        });
    }

    @Override

    //激励
    public void showRewardAd(String placeID) {
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }

            // Returns when rewards are disabled in the config or no ad has been received.
            if (!canShowRewardAd(placeID)) {
                Log.d(TAG, "reward ad is loading or loaded, skip!");
                return;
            }
            if (rewardAD != null) {
                try {
                    // Cleared before the show so that a reward from an earlier show cannot be
                    // reported for this one.
                    isRewarded = false;
                    rewardAD.showAD(currActivity);
                } catch (Exception ex) {
                    // A show that throws clears both flags so the next preload is not skipped.
                    rewardAdLoading = false;
                    rewardAdReceived = false;
                    Log.e(TAG, "show rewardAD error", ex);
                }
            }
        });
    }

    @Override
    public boolean canShowInterstitialAd(String placeID) {
        // Uses only the config switch and the received flag; placeID plays no part.
        return adConfig.enableInterstitial && interstitialReceived;
    }

    @Override
    public boolean canShowRewardAd(String placeID) {
        return adConfig.enableReward && rewardAdReceived;
    }

    /**
     * Takes the ad size in pixels and converts it to dp for the SDK; a fresh loader is created on
     * each call.
     */
    public void LoadNative(float x, float y){
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }
            Log.e(TAG, "loadNative size" + x + ", " + y);
            ntAD2 = new NativeExpressAD2(currActivity, adConfig.nativeID, new NativeExpressAD2.AdLoadListener() {
                @Override
                public void onLoadSuccess(List<NativeExpressADData2> list) {
                    Log.i(TAG, "原生广告加载成功");
                    // An empty or null result marks native as not ready and tells the listener
                    // nothing.
                    if (list == null || list.size() == 0) {
                        isNativeReady = false;
                        return;
                    }
                    // Only the first ad is used; loadAd(1) asks for a single ad.
                    ntAdData2 = list.get(0);
                    if (ntAdData2 != null) {
                        isNativeReady = true;
                        // When showNative is waiting on this load, it is called again with the
                        // stored position and this load's size, and now finds the ad ready.
                        if (isNativeShowing) {
                            showNative(lastShowX,lastShowY, x, y);
                        }
                    } else {
                        Log.e(TAG, "loadNative mttNativeAd is null");
                    }
                }
                @Override
                public void onNoAD(AdError adError) {
                    Log.e(TAG, "原生广告加载失败 errCode=" + adError.getErrorCode() + " errorMsg=" + adError.getErrorMsg());
                    leqiAdListener.onNativeAdError(adError.getErrorCode() + "", adError.getErrorMsg());
                }
            });
            // At densityDpi 480 the ratio to DENSITY_DEFAULT (160) is 3, so a 600 by 300 px
            // request becomes 200 by 100 dp.
            ntAD2.setAdSize(convertPixelsToDp(x),convertPixelsToDp(y));
            ntAD2.loadAd(1);
        });
    }
    /**
     * Multiplies by densityDpi / DENSITY_DEFAULT and truncates; at 480 dpi, 100 dp gives 300 px.
     */
    public int convertDpToPixel(float dp) {
        Resources resources =adManager.getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Divides by the same ratio and truncates; at 480 dpi, 301 px gives 100 dp.
     */
    public int convertPixelsToDp(float px) {
        Resources resources = adManager.getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public void showNative(float x, float y, float width, float height) {
        adManager.runInMainThread(() -> {
            if (!isInit) {
                return;
            }
            // Position and size are saved before the ready check, so a load started below can show
            // the ad at this place once it arrives.
            lastShowX = x;
            lastShowY = y;
            nativeWidth = width;
            nativeHeight = height;
            isNativeShowing = true;
            // The container is sized to width by height and placed with top and left margins, all
            // in pixels truncated to int.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
            layoutParams.topMargin = (int) lastShowY;
            layoutParams.leftMargin = (int) lastShowX;
            AdManager.nativeContainer.setLayoutParams(layoutParams);
            Log.d("abcleqi", "x:=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
            // With no loaded ad, a load starts at this size and the call ends; onLoadSuccess calls
            // back into this method.
            if (!isNativeReady) {
                LoadNative(width,height);
                return;
            }
            // Detaches the previous view from its parent so it can be added again.
            if (nativeView != null && nativeView.getParent() != null) {
                ViewGroup parent = (ViewGroup) nativeView.getParent();
                parent.removeView(nativeView);
            }
            // A new event listener is attached on each show; the view is added only in
            // onRenderSuccess, after render finishes.
            ntAdData2.setAdEventListener(new AdEventListener(){
                    @Override
                    public void onClick() {
                        leqiAdListener.onNativeAdClicked();
                        SNCC.showAd(nativeView,SNEvent.AdPlatform.YLH, adConfig.nativeID, SNEvent.AdType.NATIVE, SNEvent.AdEvent.CLICK);
                        Log.d(X1TAG,"GDTnative click");
                    }
                    @Override
                    public void onExposed() {
                    }
                    @Override
                    public void onRenderSuccess() {
                        Log.i(TAG, "原生广告渲染成功");
                        if (ntAdData2.getAdView() != null) {
                            nativeView = ntAdData2.getAdView();
                            // The rendered view gets a white background before it is added to the
                            // native container and reported.
                            nativeView.setBackgroundColor(Color.WHITE);
                            AdManager.nativeContainer.addView(nativeView);
                            leqiAdListener.onNativeAdShow();
                            SNCC.showAd(nativeView,SNEvent.AdPlatform.YLH, adConfig.nativeID, SNEvent.AdType.NATIVE, SNEvent.AdEvent.SHOW);
                            Log.d(X1TAG,"GDTnative show");
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        leqiAdListener.onNativeAdClose();
                    }
                    @Override
                    public void onRenderFail() {
                        Log.e(TAG, "原生视频渲染失败");
                    }
                });
                ntAdData2.render();
        });
    }

    @Override
    public void hideNative() {
        adManager.runInMainThread(() -> {
            // A first load still pending is no longer shown.
            isNativeShowing = false;
            // Does nothing else until a native ad has been loaded at least once.
            if (ntAdData2 != null) {
                if (nativeView != null) {
                    nativeView.setVisibility(View.INVISIBLE);
                    AdManager.nativeContainer.removeAllViews();
                    nativeView = null;
                }
                // The ad data is destroyed and a new load starts at the last shown size, so a
                // later showNative can render at once once that load has finished.
                ntAdData2.destroy();
                isNativeReady = false;
                LoadNative(nativeWidth,nativeHeight);
            }
        });
    }

    @Override
    public void showSplash(String placeID) {
        adManager.runInMainThread(() -> {
            if (!isInit) {
                Log.e(TAG, "showSplash Error no init");
                return;
            }
            // Shows the fetched splash in the splash container if it has loaded and stops further
            // preloading; otherwise LoadSplash starts a fetch or waits for the one already
            // running.
            adManager.runInMainThread(() -> {
                if (splashLoaded) {
                    splashAD.showAd(AdManager.splashContainer);
                    stopPreloadSplash = true;
                    isSplashReady = false;
                } else {
                    LoadSplash(placeID);
                }
            });
        });
    }

    private void LoadSplash(String placeID) {
        adManager.runInMainThread(() -> {
            if (isSplashReady) {
                // When a fetch is already in flight, this goes back to showSplash, which calls
                // LoadSplash again while splashLoaded is false. Each round is posted through
                // runInMainThread, so the pair keeps re-posting until onADLoaded sets splashLoaded
                // and the ad is shown, or onNoAD ends it.
                showSplash(placeID);
                return;
            }
            // A failed fetch ends the rounds here instead of starting another fetch; the next
            // showSplash fetches again.
            if (splashFailed) {
                splashFailed = false;
                return;
            }
            // A new SplashAD is created for each fetch; its callbacks drive the splash flags.
            splashAD = new SplashAD(currActivity, placeID, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    Log.e(TAG, "广告关闭");
                    leqiAdListener.onSplashAdClose();
                    // Clears readiness, then hideSplash empties the container and decides whether
                    // to preload again.
                    isSplashReady = false;
                    hideSplash();
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.e(TAG, "开屏广告加载失败  errorCode=" + adError.getErrorCode() + " errorMsg=" + adError.getErrorMsg());
                    leqiAdListener.onSplashAdError(adError.getErrorCode() + "", adError.getErrorMsg());
                    // Marks the failure for LoadSplash and stops preloading, so hideSplash clears
                    // the container without starting another fetch.
                    isSplashReady = false;
                    splashFailed = true;
                    stopPreloadSplash = true;
                    hideSplash();
                }

                @Override
                public void onADPresent() {
                    Log.e(TAG, "开屏广告成功展示");
                    leqiAdListener.onSplashAdShow();
                    SNCC.showAd(null, SNEvent.AdPlatform.YLH, placeID, SNEvent.AdType.SPLASH, SNEvent.AdEvent.SHOW);
                    Log.d(X1TAG,"GDTsplash show");
                }

                @Override
                public void onADClicked() {
                    Log.e(TAG, "广告被点击");
                    leqiAdListener.onSplashAdClicked();
                    SNCC.showAd(null, SNEvent.AdPlatform.YLH, placeID, SNEvent.AdType.SPLASH, SNEvent.AdEvent.CLICK);
                    Log.d(X1TAG,"GDTsplash click");
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                }

                @Override
                public void onADExposure() {

                }

                @Override
                public void onADLoaded(long expireTimestamp) {
                    // The only place splashLoaded is set; showSplash shows the ad once it sees
                    // this.
                    splashLoaded = true;
                    Log.e(TAG, "广告加载成功");
                }
            });
            if (splashAD != null && !isSplashReady) {
                // Fetches without showing; showSplash later shows the ad with showAd.
                splashAD.fetchAdOnly();
                isSplashReady = true;
            }
            // Hands control back to showSplash, which shows the ad if it has loaded or otherwise
            // comes back here to wait.
            if (isSplashReady) {
                showSplash(placeID);
            }
        });
    }

    /**
     * Resets the splash state and empties the splash container; the dismiss and failure callbacks
     * call it.
     */
    final void hideSplash() {
        adManager.runInMainThread(() -> {
            isSplashReady = false;
            splashLoaded = false;
            AdManager.splashContainer.removeAllViews();
            // Clearing both flags above makes the next LoadSplash start a new fetch. A reload
            // happens only while splash is enabled and no splash has been shown or failed yet.
            if (adConfig.enableSplash && !stopPreloadSplash) {
                LoadSplash(adConfig.splashID);
            }
        });
    }
}
