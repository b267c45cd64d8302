/*
 * Shows pop-up creative 7 on a host activity and checks the tip text, colour and button text for
 * creative id 9. It also checks the coin and red-packet views that its timers add and remove.
 * Finally, a confirm click must open the download end card, close the pop-up, and report both show
 * and click for the task.
 */
package com.midevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ads.dialog.PopCreative7Dialog;

import com.midevio.ads.ui.endcard.EndCardActivity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pop-up creative 7. Its coin and red-packet timers run for the rest of the JVM, so this is the
 * only test of its class, and pom.xml runs the class in a JVM of its own after all the others.
 */
public class PopCreative7Test extends SdkTestBase {

    @Test
    public void pop7SetsItsTextsFloatsCoinsReportsItsShowAndOpensTheDownloadEndCard() throws Exception {
        init();
        Activity host = host();
        // popTask(7, "9") gives pop 7 with creative id 9, which selects the texts and colour
        // asserted below.
        PopCreative7Dialog pop7 = new PopCreative7Dialog(host, popTask(7, "9"), true);
        List<View> coins = new CopyOnWriteArrayList<>();
        // Thread-safe lists, since the hierarchy listeners add to them while waitUntil reads them.
        List<View> packets = new CopyOnWriteArrayList<>();
        pop7.show();
        // The listeners are attached after show, so only the views the timers add from then on are
        // recorded.
        pop7.coinsLayout1.setOnHierarchyChangeListener(added(coins));
        pop7.coinsLayout6.setOnHierarchyChangeListener(added(packets));
        assertEquals(host.getString(R.string.pop_7_tip1), pop7.tip2Text.getText().toString());
        assertEquals(host.getColor(R.color.pop_7_tip_1), pop7.tip2Text.getCurrentTextColor());
        assertEquals(host.getString(R.string.pop_7_tip2), pop7.confirmButton.getText().toString());
        // Waits for at least two coins and one packet, and for the first coin to be detached
        // again; that coin is left at alpha 0.
        waitUntil(() -> coins.size() > 1 && packets.size() > 0 && coins.get(0).getParent() == null);
        assertEquals(R.drawable.left_coin, shadowOf(((ImageView) coins.get(0)).getDrawable()).getCreatedFromResId());
        assertEquals(0f, coins.get(0).getAlpha(), 0f);
        assertEquals(R.drawable.small_packet, shadowOf(((ImageView) packets.get(0)).getDrawable()).getCreatedFromResId());

        pop7.confirmButton.performClick();
        assertEquals(EndCardActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(pop7.isShowing());
        assertEquals("pop-7", report("show").getString("task_uuid"));
        assertEquals("pop-7", report("click").getString("task_uuid"));
    }

    /**
     * Records each child added to a layout; removals are not recorded, since the test checks a
     * coin's parent directly.
     */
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
}
