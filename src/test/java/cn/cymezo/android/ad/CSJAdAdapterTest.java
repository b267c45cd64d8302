/*
 * Runs the shared adapter suite against CSJAdAdapter. It adds one check: a reward that the network
 * reports as unverified ends without onRewardAdRewarded.
 */
package cn.cymezo.android.ad;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

public class CSJAdAdapterTest extends AdapterTestBase {
    @Override
    protected IAdAdapter newAdapter() {
        return new CSJAdAdapter();
    }

    @Test
    public void aRewardTheNetworkDoesNotVerifyIsNotGranted() throws Exception {
        adapter.preloadRewardVideoAd("reward-7", "");
        idle();
        // The loaded ad sits in the static CSJAdAdapter.mttRewardVideoAd, and the interaction
        // listener the adapter registered on it is read by reflection. This lets the test fire
        // network callbacks by hand.
        Field listenerField = TTRewardVideoAd.class.getDeclaredField("listener");
        listenerField.setAccessible(true);
        TTRewardVideoAd.RewardAdInteractionListener video =
                (TTRewardVideoAd.RewardAdInteractionListener) listenerField.get(CSJAdAdapter.mttRewardVideoAd);
        video.onAdShow();
        // The first argument false marks the reward as not verified, so the expected list below
        // stops at close, with no rewarded callback.
        video.onRewardVerify(false, 1, "reward", 0, "");
        video.onAdClose();
        assertEquals(List.of("onRewardAdLoaded", "onRewardAdShow", "onRewardAdClose"), events);
    }
}
