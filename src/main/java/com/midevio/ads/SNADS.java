/*
 * Static facade for host apps. init stores the app id, app sign and debug flag, reads ANDROID_ID
 * as the device id, then hands over to the SNAdsTask singleton. The getters return those values,
 * which are null until init runs. downloadApp and marketStartTask delegate to SNAdsTask,
 * closeFloatWindow dismisses pop-ups held by DialogManager, and stopTask raises the shared isStop
 * flag before cancelling the download. The nested interfaces are the callbacks these calls report
 * through.
 */
package com.midevio.ads;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;

import app.ads.dialog.DialogManager;
import app.ads.download.DownloadManager;

import com.midevio.ads.task.ReportResponseBean;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.task.Task;

/**
 * The SDK's entry point for host apps: init once, then fetch tasks through SNAdsTask and run them
 * through downloadApp or marketStartTask.
 */
public class SNADS {

    /**
     * Each callback receives the task's AppDownloadInfo, and onInstalled also passes the installed
     * package name.
     */
    public interface APPADListener {
        void onDownloadActive(AppDownloadInfo appDownloadInfo);

        void onDownloadPaused(AppDownloadInfo appDownloadInfo);

        void onDownloadFailed(AppDownloadInfo appDownloadInfo);

        void onDownloadFinished(AppDownloadInfo appDownloadInfo);

        void onInstalled(String packageName, AppDownloadInfo appDownloadInfo);

        void onOpenStart(AppDownloadInfo appDownloadInfo);

        void onOpenFail(AppDownloadInfo appDownloadInfo);

        void onReward(AppDownloadInfo appDownloadInfo);

        void onShow(AppDownloadInfo appDownloadInfo);
    }

    public interface PrepareListener {
        void onDownloadPrepared(Task task);

        void onPrepareFailed(int errCode);
    }

    public interface CheckListener {
        void isEmpty(boolean empty);
    }

    public interface CheckTaskStatusListener {
        void onTaskStatus(ReportResponseBean status);
    }

    public interface TestListener {
        void test(String taskUuid);
    }

    /**
     * Set by stopTask; the reward poll ends when it sees it.
     */
    public static volatile boolean isStop = false;
    public static AppDownloadInfo tempRewardInfo;
    public static AppDownloadInfo tempApiInfo;

    private static String sAppId;
    private static String sAppSign;
    private static String sDid;
    private static boolean sDebug;

    /**
     * Keeps the host's app id and app sign, then starts the SDK (device registration and the
     * install-record check).
     */
    public static void init(Context context, String appId, String appSign, boolean debug) {
        sAppId = appId;
        sAppSign = appSign;
        sDebug = debug;
        // On Android 8 and later, ANDROID_ID differs per app signing key and user, and it can
        // change after a factory reset.
        sDid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // This runs last so that the id getters already return the new values for anything initSDK
        // does.
        SNAdsTask.getInstance().initSDK(context);
    }

    public static String appId() {
        return sAppId;
    }

    public static String userId() {
        // Returns the app sign passed to init; there is no separate user id.
        return sAppSign;
    }

    public static String did() {
        return sDid;
    }

    public static boolean sDebug() {
        return sDebug;
    }

    /**
     * Closes whichever pop-up DialogManager holds.
     */
    public static void closeFloatWindow() {
        // With no DialogManager instance, the method does nothing.
        DialogManager manager = DialogManager.instance;
        if (manager == null) {
            return;
        }
        // All seven pop-up slots are checked, so several dialogs can close in one call. Empty
        // slots and dialogs that are not showing are skipped.
        Dialog[] dialogs = {manager.pop1Dialog, manager.pop2Dialog, manager.pop3Dialog, manager.pop4Dialog,
                manager.pop5Dialog, manager.pop6Dialog, manager.pop7Dialog};
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static void downloadApp(Context context, AppDownloadInfo info, APPADListener listener) {
        SNAdsTask.getInstance().downloadApp(context, info, listener);
    }

    public static void marketStartTask(Context context, AppDownloadInfo info, APPADListener listener) {
        SNAdsTask.getInstance().startTask(context, info, listener);
    }

    /**
     * Cancels the task's download and ends the running reward poll.
     */
    public static void stopTask(AppDownloadInfo info) {
        // isStop is global rather than per task, so stopping one task signals any running poll.
        isStop = true;
        // DownloadManager is obtained with SNAdsTask's static context, because this method
        // receives no context.
        DownloadManager.getInstance(SNAdsTask.mContext).cancel(info);
    }
}
