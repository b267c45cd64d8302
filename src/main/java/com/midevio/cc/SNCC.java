package com.midevio.cc;

import android.util.Log;
import android.view.View;

import com.midevio.event.SNEvent;

/**
 * Records each show and click of a mediated ad.
 */
public class SNCC {

    public static final String TAG = "SNCC";

    /**
     * The view may be null (full-screen, reward and splash ads).
     */
    public static void showAd(View view, SNEvent.AdPlatform platform, String placementId, SNEvent.AdType type, SNEvent.AdEvent event) {
        Log.i(TAG, "ad event: platform=" + platform + " type=" + type + " placement=" + placementId + " event=" + event);
    }
}
