/*
 * On every Timer tick, posts a new message to the handler with what set to 102 and the current
 * time in milliseconds. The view work then runs on the handler's thread rather than on the Timer
 * thread.
 */
package app.ads.dialog;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * 定时器，定时触发任务去更新UI界面
 */
public class HeartTimerTask extends TimerTask {

    public final Handler handler;

    public HeartTimerTask(PopCreative7Dialog dialog, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 102;
        message.obj = System.currentTimeMillis();
        handler.sendMessage(message);
    }
}
