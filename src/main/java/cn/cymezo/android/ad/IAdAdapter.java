package cn.cymezo.android.ad;

/**
 * One ad network behind the mediation layer.
 */
public interface IAdAdapter {

    void init(AdManager adManager, LeqiAdListener adListener, AdConfig adConfig);

    void showBannerAd(String bannerID, String type);

    void hideBannerAd();

    void preloadInterstitialAd(String interstitialID, String type);

    void showInterstitialAd(String interstitialID);

    boolean canShowInterstitialAd(String interstitialID);

    void preloadRewardVideoAd(String rewardVideoAdId, String type);

    void showRewardAd(String rewardVideoAdId);

    boolean canShowRewardAd(String rewardVideoAdId);

    /**
     * Left and top margins and size, in pixels.
     */
    void showNative(float x, float y, float width, float height);

    void hideNative();

    void showSplash(String splashID);
}
