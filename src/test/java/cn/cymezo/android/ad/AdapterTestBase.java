/*
 * Holds the test suite that every ad adapter subclass inherits. Before each test it builds a fresh
 * host activity, AdManager and configuration, creates the adapter through newAdapter and
 * initialises it. The tests then drive banner, interstitial, reward, native and splash calls and
 * check the static containers on AdManager and the order of listener callbacks. The listener is a
 * proxy that records only method names, so assertions compare name sequences. Each step is
 * followed by idle(), which runs the tasks queued on the main looper, before anything is checked.
 */
package cn.cymezo.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * One adapter in a host activity with an AdManager, against the ad-SDK stand-ins in stubs/java.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdapterTestBase {

    protected final List<String> events = new ArrayList<>();
    /**
     * Every listener call appends its method name and returns null, so events holds the exact
     * callback order; a listener method with a primitive return type would fail on the null
     * result.
     */
    protected final LeqiAdListener listener = (LeqiAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{LeqiAdListener.class}, (proxy, method, args) -> {
                events.add(method.getName());
                return null;
            });
    protected AdManager adManager;
    protected AdConfig config = new AdConfig();
    protected IAdAdapter adapter;

    /**
     * Supplies the adapter under test; startAdapter calls it once per test, after the config has
     * been filled in.
     */
    protected abstract IAdAdapter newAdapter();

    @Before
    public void startAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adManager = new AdManager(activity);
        // The configured ids are all non-empty; the interstitial and reward ids are not in the
        // config and are passed straight to the show and preload calls.
        config.appID = "app-7";
        config.bannerID = "banner-7";
        config.nativeID = "native-7";
        config.splashID = "splash-7";
        config.enableInterstitial = true;
        config.enableReward = true;
        config.enableSplash = true;
        adapter = newAdapter();
        adapter.init(adManager, listener, config);
        // Lets anything queued by init finish; the interstitial test later expects events to be
        // empty, so init must not report anything to the listener.
        idle();
    }

    /**
     * Runs only the tasks already due on the main looper; delayed tasks stay queued, which is why
     * the splash test moves the clock on separately with idleFor.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerLandsInTheBannerContainerAndHides() {
        adapter.showBannerAd(config.bannerID, "");
        idle();
        // The containers are static fields on AdManager and are read directly rather than through
        // the adapter.
        assertEquals(1, AdManager.bannerContainer.getChildCount());
        assertTrue(events.contains("onBannerAdShow"));

        adapter.hideBannerAd();
        idle();
        assertEquals(0, AdManager.bannerContainer.getChildCount());
    }

    @Test
    public void interstitialShowsOnlyAfterALoadAndCloses() {
        // A show before any preload must do nothing: no callback, and no ad ready to show.
        adapter.showInterstitialAd("inter-7");
        idle();
        assertFalse(adapter.canShowInterstitialAd("inter-7"));
        assertTrue(events.isEmpty());

        adapter.preloadInterstitialAd("inter-7", "");
        idle();
        assertEquals(List.of("onInterstitialAdLoaded"), events);
        adapter.showInterstitialAd("inter-7");
        idle();
        // One show runs the whole sequence through to close, after which the ad is used up and
        // canShowInterstitialAd is false again.
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdShow", "onInterstitialAdVideoComplete", "onInterstitialAdClose"), events);
        assertFalse(adapter.canShowInterstitialAd("inter-7"));
    }

    @Test
    public void rewardVideoRewardsAfterItCloses() {
        adapter.preloadRewardVideoAd("reward-7", "");
        idle();
        assertTrue(adapter.canShowRewardAd("reward-7"));
        adapter.showRewardAd("reward-7");
        idle();
        // The reward callback is expected last, after close, not at video completion.
        assertEquals(List.of("onRewardAdLoaded", "onRewardAdShow", "onRewardAdVideoComplete", "onRewardAdClose", "onRewardAdRewarded"), events);
    }

    @Test
    public void nativeShowsInTheNativeContainerAtItsPositionAndHides() {
        // Hidden while its first load is still pending, it stays hidden.
        adapter.showNative(10, 20, 300, 200);
        adapter.hideNative();
        idle();
        assertEquals(0, AdManager.nativeContainer.getChildCount());

        // The x, y, width and height given to showNative become the container's left and top
        // margins and its size, as the asserts below check.
        adapter.showNative(10, 20, 300, 200);
        idle();
        assertEquals(1, AdManager.nativeContainer.getChildCount());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AdManager.nativeContainer.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertTrue(events.contains("onNativeAdShow"));

        adapter.hideNative();
        idle();
        assertEquals(0, AdManager.nativeContainer.getChildCount());
    }

    @Test
    public void splashShowsInTheSplashContainerAndClosesWhenItsTimeIsOver() {
        adapter.showSplash(config.splashID);
        idle();
        assertEquals(1, AdManager.splashContainer.getChildCount());
        assertEquals(List.of("onSplashAdShow"), events);

        // Moving the looper clock on by four seconds runs the splash's delayed close, which
        // removes its view; a second showSplash must then work again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of("onSplashAdShow", "onSplashAdClose"), events);
        assertEquals(0, AdManager.splashContainer.getChildCount());

        adapter.showSplash(config.splashID);
        idle();
        assertEquals(1, AdManager.splashContainer.getChildCount());
        assertEquals(List.of("onSplashAdShow", "onSplashAdClose", "onSplashAdShow"), events);
    }

    @Test
    public void anEmptyIdReachesTheErrorCallback() {
        // An empty id must reach the matching error callback rather than throw, and the adapter
        // must still show a later banner with a valid id.
        adapter.showBannerAd("", "");
        adapter.preloadRewardVideoAd("", "");
        idle();
        assertEquals(List.of("onBannerAdError", "onRewardAdError"), events);
        assertEquals(0, AdManager.bannerContainer.getChildCount());
        adapter.showBannerAd(config.bannerID, "");
        idle();
        assertEquals(1, AdManager.bannerContainer.getChildCount());

        // A splash that fails, preloads included, reports once and is not fetched again. The
        // tasks are run one at a time, so that a retry loop fails the test instead of hanging it.
        config.splashID = "";
        adapter.showSplash(config.splashID);
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Exactly one splash error is allowed in total, counting any raised by preloads.
        assertEquals(1, events.stream().filter("onSplashAdError"::equals).count());
    }
}
