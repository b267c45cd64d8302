package com.midevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ads.dialog.AppDownloadDialog;
import app.ads.dialog.PopCreative5Dialog;
import app.ads.dialog.PopCreative6Dialog;
import app.ads.dialog.PopCreative7Dialog;
import app.ads.dialog.PopCreativeFourDialog;
import app.ads.dialog.PopCreativeOneDialog;
import app.ads.dialog.PopCreativeThreeDialog;
import app.ads.dialog.PopCreativeTwoDialog;

import com.midevio.ads.ui.ApkDownloadFeedView;
import com.midevio.ads.ui.ApkDownloadItemView;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;


import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The seven pop-up creatives and the feed.
 */
public class PopUpAndFeedTest extends SdkTestBase {

    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AppDownloadInfo popTask(int pop, String creativeId) {
        return task("\"task_uuid\":\"pop-" + pop + "\",\"download_type\":" + (pop % 2 == 1 ? 1 : 2)
                + ",\"creative\":{\"creative_id\":\"" + creativeId + "\",\"slot_id\":\"slot-9\",\"slot_type\":\"pop\"}");
    }

    @Test
    public void eachPopUpReportsItsShowAndOpensTheEndCardOfItsDownloadType() throws Exception {
        init();
        Activity host = host();
        PopCreativeOneDialog pop1 = new PopCreativeOneDialog(host, popTask(1, "1"), true);
        PopCreativeTwoDialog pop2 = new PopCreativeTwoDialog(host, popTask(2, "2"), true);
        PopCreativeThreeDialog pop3 = new PopCreativeThreeDialog(host, popTask(3, "3"), true);
        PopCreativeFourDialog pop4 = new PopCreativeFourDialog(host, popTask(4, "4"), true);
        PopCreative5Dialog pop5 = new PopCreative5Dialog(host, popTask(5, "4"), true);
        PopCreative6Dialog pop6 = new PopCreative6Dialog(host, popTask(6, "6"), true);
        PopCreative7Dialog pop7 = new PopCreative7Dialog(host, popTask(7, "9"), true);
        Dialog[] pops = {pop1, pop2, pop3, pop4, pop5, pop6, pop7};
        for (Dialog pop : pops) {
            pop.show();
        }
        View[] targets = {pop1.rootLayout, pop2.backgroundView, pop3.rootLayout, pop4.actionButton, pop5.confirmButton, pop6.confirmButton, pop7.confirmButton};
        assertEquals("Demo", pop3.appNameView4.getText().toString());
        assertEquals("1.5元", pop4.moneyText.getText().toString());

        for (int i = 0; i < pops.length; i++) {
            targets[i].performClick();
            Class<?> expected = i % 2 == 0 ? EndCardActivity.class : MarketEndCardActivity.class;
            assertEquals(expected.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            assertFalse(pops[i].isShowing());
        }
        waitUntil(() -> posts("/a4/v2/task/status").stream().filter(body -> body.optString("action").equals("show")).count() == 7);
        for (int pop = 1; pop <= 7; pop++) {
            String uuid = "pop-" + pop;
            assertTrue(uuid, posts("/a4/v2/task/status").stream().anyMatch(body -> body.optString("action").equals("click") && body.optString("task_uuid").equals(uuid)));
        }
    }

    @Test
    public void creativeIdsSetTheBackgroundTextsAndColoursAndPop7sCoinsFloat() throws Exception {
        init();
        Activity host = host();
        PopCreative5Dialog pop5 = new PopCreative5Dialog(host, popTask(5, "5"), true);
        pop5.show();
        assertEquals(R.drawable.bg_pop_5_2, shadowOf(pop5.contentView.getBackground()).getCreatedFromResId());

        PopCreative6Dialog pop6 = new PopCreative6Dialog(host, popTask(6, "7"), true);
        pop6.show();
        assertEquals(host.getString(R.string.pop_6_tip1), pop6.tip2Text.getText().toString());
        assertEquals(host.getColor(R.color.pop_6_tip_2), pop6.tip2Text.getCurrentTextColor());
        assertEquals(host.getString(R.string.pop_6_tip2), pop6.confirmButton.getText().toString());
        PopCreative6Dialog pop6Plain = new PopCreative6Dialog(host, popTask(6, "8"), true);
        pop6Plain.show();
        assertEquals("", pop6Plain.tip2Text.getText().toString());
        assertEquals(host.getString(R.string.pop_6_tip1), pop6Plain.confirmButton.getText().toString());

        PopCreative7Dialog pop7 = new PopCreative7Dialog(host, popTask(7, "9"), true);
        List<View> coins = new CopyOnWriteArrayList<>();
        List<View> packets = new CopyOnWriteArrayList<>();
        pop7.show();
        pop7.coinsLayout1.setOnHierarchyChangeListener(added(coins));
        pop7.coinsLayout6.setOnHierarchyChangeListener(added(packets));
        assertEquals(host.getString(R.string.pop_7_tip1), pop7.tip2Text.getText().toString());
        assertEquals(host.getColor(R.color.pop_7_tip_1), pop7.tip2Text.getCurrentTextColor());
        assertEquals(host.getString(R.string.pop_7_tip2), pop7.confirmButton.getText().toString());
        waitUntil(() -> coins.size() > 1 && packets.size() > 0 && coins.get(0).getParent() == null);
        assertEquals(R.drawable.left_coin, shadowOf(((ImageView) coins.get(0)).getDrawable()).getCreatedFromResId());
        assertEquals(0f, coins.get(0).getAlpha(), 0f);
        assertEquals(R.drawable.small_packet, shadowOf(((ImageView) packets.get(0)).getDrawable()).getCreatedFromResId());
        pop7.dismiss();
    }

    private static ViewGroup.OnHierarchyChangeListener added(List<View> views) {
        return new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                views.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        };
    }

    @Test
    public void feedListsItsTasksAndAnItemsDialogShowsThePackageSize() throws Exception {
        Activity host = host();
        ApkDownloadFeedView feed = new ApkDownloadFeedView(host);
        feed.setData(Arrays.asList(task(""), task("\"task_uuid\":\"task-2\",\"app_name\":\"Other\"")));
        assertEquals(2, feed.itemContainer.getChildCount());
        ApkDownloadItemView second = (ApkDownloadItemView) feed.itemContainer.getChildAt(1);
        assertEquals("Other", second.nameView.getText().toString());
        assertEquals("+1.5元", second.moneyView.getText().toString());

        String[][] sizes = {{"512", "512B"}, {"1536", "1.5KB"}, {"1572864", "1.5MB"}, {"5368709120", "5.0GB"}, {"0", "0B"}};
        for (String[] size : sizes) {
            ApkDownloadItemView item = new ApkDownloadItemView(host);
            item.setData(task("\"package_size\":\"" + size[0] + "\""));
            AppDownloadDialog dialog = item.downloadTask;
            dialog.show();
            assertEquals(size[1], dialog.subtitleText.getText().toString());
            assertEquals("Demo", dialog.titleText.getText().toString());
            dialog.dismiss();
        }
    }
}
