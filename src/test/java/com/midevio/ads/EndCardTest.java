/*
 * Opens each end-card activity through the same static start methods the SDK uses, then builds the
 * started intent into a real activity with Robolectric. It checks the card's views and state as
 * the download, install and reward flows move on. The download card is followed from a new task
 * through a finished download to the success screen, and the market card is checked for an app
 * that is already installed. Rewards come from the task/step endpoint, which is answered with
 * reward_at before a pause and resume.
 */
package com.midevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The two end cards, opened as the pop-ups and the feed open them, driven by the SDK's own flows.
 */
public class EndCardTest extends SdkTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts the card from a throwaway host activity, then builds the activity from the intent the
     * host started, so the card gets exactly the extras the SDK put in. Only EndCardActivity goes
     * through start3; any other type goes through MarketEndCardActivity.start.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type, AppDownloadInfo info) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (type == EndCardActivity.class) {
            EndCardActivity.start3(host, info);
        } else {
            MarketEndCardActivity.start(host, info);
        }
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void downloadEndCardShowsTheTaskDownloadsToTheInstallStateAndShowsTheReward() throws Exception {
        init();
        bindableService();
        ActivityController<EndCardActivity> controller = open(EndCardActivity.class, task(""));
        EndCardActivity card = controller.get();

        assertEquals(card.getString(R.string.end_tip_1, "Demo"), text(card, R.id.endcard_name));
        // The default task's reward shows as 1.5, with the unit in its own view.
        assertEquals("1.5", text(card, R.id.end_money));
        assertEquals("元", text(card, R.id.money_unit));
        // installState 1 together with a visible install button marks a finished download; at that
        // point the progress button is full and hidden.
        waitUntil(() -> card.installState == 1 && card.installButton.getVisibility() == View.VISIBLE);
        assertEquals(100, card.progressButton.progress);
        assertEquals(View.GONE, card.progressButton.getVisibility());
        assertEquals("安装", card.installButton.getText().toString());
        assertEquals(card.getString(R.string.end_tip_install, "Demo"), text(card, R.id.tip2));

        answer("/a4/v2/task/step", json("{\"task_status\":\"reward_at\"}"));
        // Resuming makes the card check the task step, now answered with reward_at, which hides
        // the header and shows the success layout.
        controller.pause().resume();
        waitUntil(() -> card.successLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.headerLayout.getVisibility());
        assertEquals("+1.5元", text(card, R.id.tv_success_money));
    }

    @Test
    public void firstBackPressDuringDownloadAsksAndTheSecondStopsTheTask() throws Exception {
        init();
        bindableService();
        // A null download_url keeps the task from finishing, so the card is still downloading when
        // back is pressed.
        EndCardActivity card = open(EndCardActivity.class, task("\"download_url\":null")).get();

        card.onBackPressed();
        assertTrue(card.exitDialog.isShowing());
        assertFalse(card.isFinishing());
        assertEquals("继续下载,即可直接提现", card.exitDialog.tipText.getText().toString());

        // The second press stops the task through SNADS, which sets isStop, and finishes the card.
        card.onBackPressed();
        assertTrue(SNADS.isStop);
        assertTrue(card.isFinishing());
    }

    @Test
    public void marketEndCardOfAnInstalledAppOffersToOpenItAndShowsTheReward() throws Exception {
        init();
        // The app is installed before the card opens, so the card offers to open it rather than
        // install it.
        install("com.demo.app");
        ActivityController<MarketEndCardActivity> controller = open(MarketEndCardActivity.class, task("\"download_type\":2"));
        MarketEndCardActivity card = controller.get();

        assertTrue(card.marketDialog.isShowing());
        assertEquals("go on", card.marketDialog.tipText.getText().toString());
        assertEquals("打开", card.installButton.getText().toString());
        assertEquals(card.getString(R.string.end_tip_open, "Demo"), text(card, R.id.tip2));
        assertEquals("元", text(card, R.id.market_moeny_unit));

        answer("/a4/v2/task/step", json("{\"task_status\":\"reward_at\"}"));
        controller.pause().resume();
        waitUntil(() -> card.successLayout.getVisibility() == View.VISIBLE);
        // Receiving the reward also dismisses the market dialog.
        assertTrue(card.rewardReceived);
        assertFalse(card.marketDialog.isShowing());
    }
}
