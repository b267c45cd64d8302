package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import adstub.AdStubs;

/**
 * Stand-in for the GDT ad SDK's splash (stubs/; not the SDK's own code): fetchAdOnly answers
 * onADLoaded (onNoAD for an empty id); showAd puts a coloured box into the container and counts
 * down, one tick a second, to onADDismissed.
 */
public class SplashAD {

    public static final long COUNTDOWN_MILLIS = 3000;

    private final Context context;
    private final String posId;
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        AdStubs.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(AdError.noPositionId());
            } else {
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
            }
        });
    }

    public void showAd(ViewGroup container) {
        View view = AdStubs.adView(context, posId, Color.rgb(123, 31, 162));
        view.setOnClickListener(v -> listener.onADClicked());
        container.addView(view);
        listener.onADPresent();
        listener.onADExposure();
        for (long left = COUNTDOWN_MILLIS; left > 0; left -= 1000) {
            long millisLeft = left;
            AdStubs.postDelayed(() -> listener.onADTick(millisLeft), COUNTDOWN_MILLIS - left);
        }
        AdStubs.postDelayed(listener::onADDismissed, COUNTDOWN_MILLIS);
    }
}
