package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

import adstub.AdStubs;

/**
 * Stand-in for the GDT ad SDK's reward video (stubs/; not the SDK's own code): a load answers
 * onADLoad (onError for an empty id); a show runs through to complete, rewards, then closes.
 */
public class RewardVideoAD {

    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdStubs.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(AdError.noPositionId());
            } else {
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD(Activity activity) {
        AdStubs.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward(Collections.singletonMap("transId", (Object) posId));
            listener.onADClose();
        });
    }
}
