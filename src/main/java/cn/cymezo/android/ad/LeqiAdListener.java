/*
 * Callbacks an IAdAdapter fires to the host, grouped by ad format: banner, interstitial, rewarded
 * video, native and splash. Every format has show, clicked and error events, and each error
 * carries a code and a message as strings. Only interstitial and reward report loading, and every
 * format except banner reports close.
 */
package cn.cymezo.android.ad;

/**
 * What the adapters tell the host about its ads.
 */
public interface LeqiAdListener {
    void onBannerAdShow();

    void onBannerAdClicked();

    void onBannerAdError(String code, String message);

    void onInterstitialAdLoaded();

    void onInterstitialAdShow();

    void onInterstitialAdClicked();

    void onInterstitialAdVideoComplete();

    void onInterstitialAdClose();

    void onInterstitialAdError(String code, String message);

    void onRewardAdLoaded();

    void onRewardAdShow();

    void onRewardAdClicked();

    void onRewardAdVideoComplete();

    void onRewardAdClose();

    void onRewardAdRewarded();

    void onRewardAdError(String code, String message);

    void onNativeAdShow();

    void onNativeAdClicked();

    void onNativeAdClose();

    void onNativeAdError(String code, String message);

    void onSplashAdShow();

    void onSplashAdClicked();

    void onSplashAdClose();

    void onSplashAdError(String code, String message);
}
