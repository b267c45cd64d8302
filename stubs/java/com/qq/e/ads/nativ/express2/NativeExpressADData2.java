package com.qq.e.ads.nativ.express2;

import android.view.View;

import adstub.AdStubs;

/**
 * Stand-in for one GDT native express ad (stubs/; not the SDK's own code): render answers
 * onRenderSuccess, then onExposed.
 */
public class NativeExpressADData2 {

    private View adView;
    private AdEventListener listener;

    NativeExpressADData2(View adView) {
        this.adView = adView;
        adView.setOnClickListener(v -> listener.onClick());
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void render() {
        AdStubs.post(() -> {
            listener.onRenderSuccess();
            listener.onExposed();
        });
    }

    public View getAdView() {
        return adView;
    }

    public void destroy() {
        adView = null;
    }
}
