/*
 * Handles messages on the looper it was created on. For each message whose what is 102, it asks
 * coin layouts 1 to 5 of a PopCreative7Dialog to add one coin each, anchored at the matching tag
 * image. The left and right coin drawables alternate across the five layouts. HeartTimerTask sends
 * these messages from its Timer thread.
 */
package app.ads.dialog;

import android.os.Handler;
import android.os.Message;

import com.midevio.ads.R;

public class FloatHeartHandler extends Handler {
    public final PopCreative7Dialog dialog;

    public FloatHeartHandler(PopCreative7Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 102) {
            dialog.coinsLayout1.addFloatHeart(dialog.tagImage1, R.drawable.left_coin);
            dialog.coinsLayout2.addFloatHeart(dialog.tagImage2, R.drawable.right_coin);
            dialog.coinsLayout3.addFloatHeart(dialog.tagImage3, R.drawable.left_coin);
            dialog.coinsLayout4.addFloatHeart(dialog.tagImage4, R.drawable.right_coin);
            dialog.coinsLayout5.addFloatHeart(dialog.tagImage5, R.drawable.left_coin);
        }
    }
}
