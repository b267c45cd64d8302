package cn.cymezo.android.ad;

/**
 * The host's ids and switches for one ad network.
 */
public class AdConfig {
    public String appID;
    public String bannerID;
    public String nativeID;
    public String splashID;
    public boolean enableInterstitial;
    public boolean enableReward;
    public boolean enableSplash;
}
