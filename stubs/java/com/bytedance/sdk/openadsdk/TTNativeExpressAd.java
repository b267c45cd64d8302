/*
 * Imitates a CSJ express ad whose render always succeeds, posting onRenderSuccess and then
 * onAdShow, whereas the real SDK can answer onRenderFail instead.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

import adstub.AdStubs;

/**
 * Stand-in for the CSJ ad SDK's express ad (stubs/; not the SDK's own code): render answers
 * onRenderSuccess with its view, then onAdShow.
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final View view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(View view, float width, float height) {
        this.view = view;
        this.width = width;
        this.height = height;
        view.setOnClickListener(v -> listener.onAdClicked(v, getInteractionType()));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setSlideIntervalTime(int intervalMillis) {
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    public void render() {
        AdStubs.post(() -> {
            listener.onRenderSuccess(view, width, height);
            AdStubs.post(() -> listener.onAdShow(view, getInteractionType()));
        });
    }
}
