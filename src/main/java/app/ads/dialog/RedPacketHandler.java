/*
 * For each message whose what is 103, shows red packets in the dialog's sixth coin layout,
 * anchored at the sixth tag image. It relies on setUpViews having already filled those two fields.
 */
package app.ads.dialog;

import android.os.Handler;
import android.os.Message;

import com.midevio.ads.R;

public class RedPacketHandler extends Handler {
    public final PopCreative7Dialog dialog;

    public RedPacketHandler(PopCreative7Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 103) {
            dialog.coinsLayout6.showRedPackets(dialog.tagImage6, R.drawable.small_packet);
        }
    }
}
