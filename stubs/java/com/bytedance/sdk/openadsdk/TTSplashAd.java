package com.bytedance.sdk.openadsdk;

import android.view.View;

import adstub.AdStubs;

/**
 * Stand-in for the CSJ ad SDK's splash (stubs/; not the SDK's own code): once its view is shown
 * it calls onAdShow and counts down to onAdTimeOver.
 */
public class TTSplashAd {

    public static final long COUNTDOWN_MILLIS = 3000;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private AdInteractionListener listener;

    TTSplashAd(View view) {
        this.view = view;
        view.setOnClickListener(v -> listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_BROWSER));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(v, TTAdConstant.INTERACTION_TYPE_BROWSER);
                AdStubs.postDelayed(() -> listener.onAdTimeOver(), COUNTDOWN_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
