/*
 * Checks pop-up creatives 1 to 6 and the download feed: what each pop-up reports and opens when
 * clicked, how creative ids change looks and texts, and how closing stops animations. It also
 * checks that a pop-up held by DialogManager closes when its task's reward arrives. For the feed
 * it checks the items, their show reports and the formatting of package sizes. Reports are read
 * back as the JSON bodies posted to /a4/v2/task/status.
 */
package com.midevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import app.ads.dialog.AppDownloadDialog;
import app.ads.dialog.DialogManager;
import app.ads.dialog.PopCreative5Dialog;
import app.ads.dialog.PopCreative6Dialog;
import app.ads.dialog.PopCreativeFourDialog;
import app.ads.dialog.PopCreativeOneDialog;
import app.ads.dialog.PopCreativeThreeDialog;
import app.ads.dialog.PopCreativeTwoDialog;

import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.ApkDownloadFeedView;
import com.midevio.ads.ui.ApkDownloadItemView;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

import org.junit.Test;

import java.util.Arrays;

/**
 * Pop-up creatives 1 to 6 and the feed (pop 7 runs in PopCreative7Test).
 */
public class PopUpAndFeedTest extends SdkTestBase {

    @Test
    public void eachPopUpReportsItsShowAndOpensTheEndCardOfItsDownloadType() throws Exception {
        init();
        Activity host = host();
        PopCreativeOneDialog pop1 = new PopCreativeOneDialog(host, popTask(1, "1"), true);
        PopCreativeTwoDialog pop2 = new PopCreativeTwoDialog(host, popTask(2, "2"), true);
        PopCreativeThreeDialog pop3 = new PopCreativeThreeDialog(host, popTask(3, "3"), true);
        PopCreativeFourDialog pop4 = new PopCreativeFourDialog(host, popTask(4, "4"), true);
        // Pop 5 is given creative id 4 here; the creative id tests below use other ids for pops 5
        // and 6.
        PopCreative5Dialog pop5 = new PopCreative5Dialog(host, popTask(5, "4"), true);
        PopCreative6Dialog pop6 = new PopCreative6Dialog(host, popTask(6, "6"), true);
        Dialog[] pops = {pop1, pop2, pop3, pop4, pop5, pop6};
        for (Dialog pop : pops) {
            pop.show();
        }
        // The view that takes the click on each pop, in the same order as pops.
        View[] targets = {pop1.rootLayout, pop2.backgroundView, pop3.rootLayout, pop4.actionButton, pop5.confirmButton, pop6.confirmButton};
        assertEquals("Demo", pop3.appNameView4.getText().toString());
        assertEquals("1.5元", pop4.moneyText.getText().toString());

        for (int i = 0; i < pops.length; i++) {
            targets[i].performClick();
            // Pops at even indices (pops 1, 3 and 5) open the download end card, the others the
            // market one; for example i = 1 is pop 2 and expects MarketEndCardActivity.
            Class<?> expected = i % 2 == 0 ? EndCardActivity.class : MarketEndCardActivity.class;
            assertEquals(expected.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            assertFalse(pops[i].isShowing());
        }
        // Reports are posted in the background, so this waits until all six shows and all six
        // clicks have arrived.
        waitUntil(() -> count("show") == 6 && count("click") == 6);
        for (int pop = 1; pop <= 6; pop++) {
            String uuid = "pop-" + pop;
            // The uuid is the assertion message, so a failure names the pop whose click report is
            // missing.
            assertTrue(uuid, posts("/a4/v2/task/status").stream().anyMatch(body -> body.optString("action").equals("click") && body.optString("task_uuid").equals(uuid)));
        }
    }

    /**
     * Counts the posted status bodies whose action field equals the given action; a missing action
     * reads as an empty string.
     */
    private long count(String action) {
        return posts("/a4/v2/task/status").stream().filter(body -> body.optString("action").equals(action)).count();
    }

    @Test
    public void creativeIdsSetTheBackgroundTextsAndColours() throws Exception {
        init();
        Activity host = host();
        PopCreative5Dialog pop5 = new PopCreative5Dialog(host, popTask(5, "5"), true);
        pop5.show();
        // Creative id 5 selects the bg_pop_5_2 background.
        assertEquals(R.drawable.bg_pop_5_2, shadowOf(pop5.contentView.getBackground()).getCreatedFromResId());
        // Closed by an outside touch or by back, it stops its looping animations.
        PopCreative5Dialog pop5Back = new PopCreative5Dialog(host, popTask(5, "5"), true);
        pop5Back.show();
        assertTrue(pop5.handAnimatorSet.isRunning() && pop5Back.confirmAnimatorSet.isRunning());
        // An ACTION_OUTSIDE event stands for a touch outside the dialog window.
        pop5.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        pop5Back.onBackPressed();
        for (PopCreative5Dialog closed : new PopCreative5Dialog[]{pop5, pop5Back}) {
            assertFalse(closed.isShowing());
            assertFalse(closed.handAnimatorSet.isRunning() || closed.confirmAnimatorSet.isRunning());
        }

        PopCreative6Dialog pop6 = new PopCreative6Dialog(host, popTask(6, "7"), true);
        pop6.show();
        assertEquals(host.getString(R.string.pop_6_tip1), pop6.tip2Text.getText().toString());
        assertEquals(host.getColor(R.color.pop_6_tip_2), pop6.tip2Text.getCurrentTextColor());
        assertEquals(host.getString(R.string.pop_6_tip2), pop6.confirmButton.getText().toString());
        // Creative id 8 leaves the tip empty and puts the first tip text on the button instead.
        PopCreative6Dialog pop6Plain = new PopCreative6Dialog(host, popTask(6, "8"), true);
        pop6Plain.show();
        assertEquals("", pop6Plain.tip2Text.getText().toString());
        assertEquals(host.getString(R.string.pop_6_tip1), pop6Plain.confirmButton.getText().toString());
    }

    @Test
    public void aPopUpHeldInDialogManagerClosesWhenItsTasksRewardComes() throws Exception {
        init();
        answer("/a4/v2/task/status", json("{\"task_status\":\"reward_at\"}"));
        Activity host = host();
        AppDownloadInfo info = popTask(4, "4");
        // A fresh DialogManager replaces the static instance, so pop 4 is the only dialog it
        // holds.
        DialogManager.instance = new DialogManager();
        DialogManager.instance.pop4Dialog = new PopCreativeFourDialog(host, info, true);
        DialogManager.instance.pop4Dialog.show();
        PopCreativeTwoDialog notHeld = new PopCreativeTwoDialog(host, popTask(2, "2"), true);
        notHeld.show();
        RecordingAdListener listener = new RecordingAdListener();

        // The poll is answered with reward_at, which must give onReward and close only the held
        // pop 4; the pop 2 outside the manager stays showing.
        SNAdsTask.getInstance().checkTaskSuccessPeriod(app, info, listener);

        waitUntil(() -> listener.events.contains("onReward") && !DialogManager.instance.pop4Dialog.isShowing());
        assertTrue(notHeld.isShowing());
    }

    @Test
    public void feedListsItsTasksAndAnItemsDialogShowsThePackageSize() throws Exception {
        Activity host = host();
        ApkDownloadFeedView feed = new ApkDownloadFeedView(host);
        feed.setData(Arrays.asList(task(""), task("\"task_uuid\":\"task-2\",\"app_name\":\"Other\"")));
        // setData adds one item view per task.
        assertEquals(2, feed.itemContainer.getChildCount());
        // What the window calls when the feed comes on screen.
        feed.onWindowVisibilityChanged(View.VISIBLE);
        // Once the feed is visible, each item reports one show: two tasks give two shows.
        waitUntil(() -> count("show") == 2);
        assertTrue(posts("/a4/v2/task/status").stream().anyMatch(body -> body.optString("action").equals("show") && body.optString("task_uuid").equals("task-2")));
        ApkDownloadItemView second = (ApkDownloadItemView) feed.itemContainer.getChildAt(1);
        assertEquals("Other", second.nameView.getText().toString());
        assertEquals("+1.5元", second.moneyView.getText().toString());

        // Pairs of package_size in bytes and the expected text. Units step by 1024, with one
        // decimal above bytes: 1536 / 1024 = 1.5KB, 1572864 / 1024² = 1.5MB, 5368709120 / 1024³ =
        // 5.0GB. Sizes under 1024, 0 included, show whole bytes. The last size is beyond int
        // range, so it must be parsed as a long.
        String[][] sizes = {{"512", "512B"}, {"1536", "1.5KB"}, {"1572864", "1.5MB"}, {"5368709120", "5.0GB"}, {"0", "0B"}};
        for (String[] size : sizes) {
            ApkDownloadItemView item = new ApkDownloadItemView(host);
            item.setData(task("\"package_size\":\"" + size[0] + "\""));
            AppDownloadDialog dialog = item.downloadDialog;
            dialog.show();
            assertEquals(size[1], dialog.subtitleText.getText().toString());
            assertEquals("Demo", dialog.titleText.getText().toString());
            dialog.dismiss();
        }
    }
}
