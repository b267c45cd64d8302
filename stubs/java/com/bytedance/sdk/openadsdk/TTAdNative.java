/*
 * No network load happens. Each request is answered on a later main-loop turn with a coloured
 * local view, and an empty code id is the only error.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.Collections;

import adstub.AdStubs;

/**
 * Stand-in for the CSJ ad SDK's loader (stubs/; not the SDK's own code): each load answers on
 * the main thread with an ad built from the request, or with onError for an empty code id.
 */
public class TTAdNative {

    public static final int ERROR_NO_CODE_ID = 40006;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(java.util.List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, Color.rgb(25, 118, 210));
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, Color.rgb(56, 142, 60));
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, int color) {
        AdStubs.post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, "empty code id");
            } else {
                listener.onNativeExpressAdLoad(Collections.singletonList(
                        new TTNativeExpressAd(AdStubs.adView(context, slot.codeId, color), slot.expressWidth, slot.expressHeight)));
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        AdStubs.post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, "empty code id");
            } else {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        AdStubs.post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, "empty code id");
            } else {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }

    /**
     * timeout is ignored and onTimeout is never called, unlike the CSJ SDK, which calls onTimeout
     * when loading takes longer.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        AdStubs.post(() -> {
            if (TextUtils.isEmpty(slot.codeId)) {
                listener.onError(ERROR_NO_CODE_ID, "empty code id");
            } else {
                listener.onSplashAdLoad(new TTSplashAd(AdStubs.adView(context, slot.codeId, Color.rgb(123, 31, 162))));
            }
        });
    }
}
