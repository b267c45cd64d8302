package com.midevio.event;

/**
 * The ad events that the mediation adapters record through SNCC.showAd.
 */
public class SNEvent {

    public enum AdPlatform {
        CSJ, YLH
    }

    public enum AdType {
        BANNER, FULL_SCREEN_VIDEO, REWARD_VIDEO, NATIVE, SPLASH
    }

    public enum AdEvent {
        SHOW, CLICK
    }
}
