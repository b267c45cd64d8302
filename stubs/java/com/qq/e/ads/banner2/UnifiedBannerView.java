package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import adstub.AdStubs;

/**
 * Stand-in for the GDT ad SDK's banner (stubs/; not the SDK's own code): loadAD fills the view
 * with a coloured box showing the position id and answers onADReceive, or onNoAD for an empty
 * id.
 */
public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(v -> listener.onADClicked());
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        AdStubs.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(AdError.noPositionId());
                return;
            }
            removeAllViews();
            addView(AdStubs.adView(getContext(), posId, Color.rgb(25, 118, 210)));
            listener.onADReceive();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
