package app.ads.dialog;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * 定时器，定时触发红包掉落
 */
public class RedPacketTimerTask extends TimerTask {

    public final Handler handler;

    public RedPacketTimerTask(PopCreative7Dialog dialog, Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs on the Timer's own thread, so it only posts what 103 to the handler.
     */
    @Override
    public void run() {
        Message message = new Message();
        message.what = 103;
        message.obj = System.currentTimeMillis();
        handler.sendMessage(message);
    }
}
