package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import adstub.AdStubs;

/**
 * Stand-in for the GDT ad SDK's native express loader (stubs/; not the SDK's own code): loadAd
 * answers the requested number of ads, each a coloured box with the position id, or onNoAD for
 * an empty id.
 */
public class NativeExpressAD2 {

    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError error);
    }

    private final Context context;
    private final String posId;
    private final AdLoadListener listener;

    public NativeExpressAD2(Context context, String posId, AdLoadListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void setAdSize(int widthDp, int heightDp) {
    }

    public void loadAd(int count) {
        AdStubs.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(AdError.noPositionId());
                return;
            }
            List<NativeExpressADData2> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeExpressADData2(AdStubs.adView(context, posId, Color.rgb(56, 142, 60))));
            }
            listener.onLoadSuccess(ads);
        });
    }
}
