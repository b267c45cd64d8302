/*
 * Drives an ad-promoted app from download through install to launch inside a foreground service
 * that callers bind to in-process. startTask and jumpToMarket pick a path from the task's step
 * string and whether the package is installed. startDownload issues a ranged OkHttp request whose
 * listener hands a finished file to beginInstall, which fires the install intent, stores an
 * InstallInfo row, schedules one retry and registers a per-package PackageReceiver. When that
 * receiver sees the package added or replaced, it clears the pending entry, deletes the APK and
 * calls openApp, which later asks stopIfIdle to drop foreground state. pendingDownloads and
 * packageReceivers, both keyed by package name, are the state these paths share.
 */
package com.midevio.ads.download;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.ad.track.AdUtils;
import app.ads.net.ApiClient;
import app.ads.download.DownloadCallback;
import app.ads.download.DownloadManager;
import app.ads.net.db.DownloadRepository;
import app.ads.net.db.dao.InstallInfoDao_Impl;
import app.ads.net.db.entity.InstallInfo;
import app.market.MarketJumper;
import sdk.core.util.file.FileResolver;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.SNADS;
import com.midevio.ads.helper.OpenAppActivity;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadService extends Service {

    public static final String TAG = DownloadService.class.getSimpleName();
    /**
     * Created in onCreate, so beginInstall and PackageReceiver rely on onCreate having run before
     * they touch it.
     */
    public DownloadRepository dao;

    /**
     * Invoked by stopIfIdle right after the foreground notification is removed, giving the owner
     * of the binding a chance to stop or unbind the service.
     */
    public interface StopCallback {
        void onStopService(Context context);
    }

    public DownloadService() {
    }

    /**
     * Handed out by onBind; LocalBinder gives callers in the same process a direct reference to
     * this service.
     */
    public final IBinder binder = new LocalBinder();

    /**
     * key 为 package name
     */
    public Map<String, AppDownloadInfo> pendingDownloads = new ConcurrentHashMap<>();

    /**
     * key 为 package name
     */
    public Map<String, PackageReceiver> packageReceivers = new ConcurrentHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        if (SNADS.sDebug()) {
            Log.d(TAG, "onBind");
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind, rather than onBind, when clients bind
        // again.
        return true;
    }

    public class LocalBinder extends Binder {
        public DownloadService getDownloadService() {
            return DownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //build a foreground notification
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String CHANNEL_ID_SN_DOWNLOAD = "CHANNEL_ID_SN_DOWNLOAD";
        // A notification channel is required from Android O on; older versions post the
        // notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_SN_DOWNLOAD,
                    "下载任务通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_SN_DOWNLOAD);

        builder.setContentTitle("您有一个下载任务")
                .setContentText("请按照指示完成这个任务")
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);
        Notification notification = builder.build();
        // Entering the foreground with a fixed notification id keeps the service alive while
        // downloads and installs are pending; stopForegroundCompat removes it again.
        startForeground(2313, notification);

        // Also recreated lazily in beginInstall and openApp, because onDestroy sets this field to
        // null.
        executor = Executors.newScheduledThreadPool(2);
        dao = new DownloadRepository(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after it is killed; the intent,
        // possibly null then, is not read.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (SNADS.sDebug()) {
            Log.d(TAG, "onDestroy");
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        // Each receiver was registered in registerInstallReceiver; unregistering here stops
        // package broadcasts from reaching a destroyed service.
        for (PackageReceiver packageReceiver : packageReceivers.values()) {
            unregisterReceiver(packageReceiver);
        }
    }

    /**
     * Steps install_finish and open_app_* go straight to openApp even when the package is not
     * detected. Steps install_start and download_finish resume via startDownload. Any other step
     * first asks FileResolver for an existing APK: for example, step download_start with no file
     * on disk ends in onFailed and a fresh download.
     */
    public void startTask(AppDownloadInfo info, SNADS.APPADListener listener) {
        //1.if the app already installed,
        if (AdUtils.isPackageInstalled(this, info.getPackage_name()) ||
                info.getStep().equals("install_finish") ||
                info.getStep().equals("open_app_fail") ||
                info.getStep().equals("open_app_suc") ||
                info.getStep().equals("open_app_start")
        ) {
            openApp(info, listener);
        } else {
            //2.resume the task from last download step
            if (AdUtils.isPackageInstalled(this, info.getPackage_name())) {
                openApp(info, listener);
                return;
            }

            if (info.getStep().equals("install_start") ||
                    info.getStep().equals("download_finish")
            ) {
                startDownload(info, listener);
            } else {
                FileResolver.resolve(this,
                        info.getPackage_name(), new FileResolver.ResolveCallback() {
                            @Override
                            public void onResolved(String apkFilePath) {
                                info.setFileName(apkFilePath);
                                startInstall(DownloadService.this, info, listener);
                            }

                            @Override
                            public void onFailed() {
                                startDownload(info, listener);
                            }
                        });
            }
        }
    }

    public ScheduledExecutorService executor;

    public void startDownload(AppDownloadInfo info, SNADS.APPADListener listener) {

        String fileUrl = info.getDownload_url();
        // A missing URL returns silently, with no listener callback and no change to the task.
        if (fileUrl == null) {
            return;
        }
        DownloadManager downloader = DownloadManager.getInstance(getApplicationContext());
        // Kept in a field so PackageReceiver can delete the APK after installation.
        this.downloader = downloader;
        // Progress is forwarded on every update, completion leads straight into installation, and
        // failure only drops the foreground notification, leaving pendingDownloads untouched.
        DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
            @Override
            public void onStarted(AppDownloadInfo adTask) {
            }

            @Override
            public void onProgress(AppDownloadInfo adTask, long downloadedBytes) {
                listener.onDownloadActive(adTask);
            }

            @Override
            public void onComplete(AppDownloadInfo adTask) {
                Log.d(TAG, "onCompleted:" + adTask +
                        ", completed listener: " + listener);
                Log.d(TAG, "pendingDownloads: " + pendingDownloads);
                listener.onDownloadFinished(adTask);
                startInstall(DownloadService.this, adTask, listener);
            }

            @Override
            public void onFailed(AppDownloadInfo adTask, String reason) {
                listener.onDownloadFailed(adTask);
                stopForegroundCompat(DownloadService.this);
            }

            @Override
            public void onCancel(AppDownloadInfo adTask) {

            }
        };

        // The status decides the branch below. Below 1 starts a download, 1 is treated as already
        // running and does nothing, and any other value is treated as finished and goes to
        // install.
        int downStatus = info.getDownLoadStatus();
        downloader.downloadInfos.put(info.getTask_uuid(), info);

        // For install_start the stored status is ignored and recomputed from the file on disk: any
        // bytes give 2 (install directly), none give -1 (download from scratch).
        if (info.getStep().equals("install_start")) {
            File downloadFile = downloader.getDownloadFile(info);
            if (downloadFile != null) info.setFileName(downloadFile.getAbsolutePath());
            downStatus = downloader.getDownloadedLength(info) > 0 ? 2 : -1;
        }

        if (downStatus < 1) {
            SNAdsTask.report("download_start", info);
            // Any earlier call for this task is cancelled first; setting status 1 makes a repeated
            // call while this one runs fall into the no-op branch.
            downloader.cancel(info);
            String mTaskId = info.getTask_uuid();
            info.setDownLoadStatus(1);
            // Resumes from the bytes already on disk. A local file longer than the advertised
            // package_size is deleted and restarted from 0. For example, size 1000 with 400 bytes
            // stored sends "bytes=400-", while 1200 bytes stored sends "bytes=0-". package_size
            // must parse as a long or this throws.
            long downStartPoint = downloader.getDownloadedLength(info);
            Log.d("lizard", "getDownStartPoint---:" + downStartPoint + info.getPackage_name());
            long downEndPoint = Long.parseLong(info.getPackage_size());
            if (downStartPoint > downEndPoint) {
                downloader.deleteApk(info.getPackage_name(), mTaskId);
                downStartPoint = 0L;
            }
            Request request = new Request.Builder()
                    .header("RANGE", "bytes=" + downStartPoint + "-")
                    .url(fileUrl)
                    .build();
            OkHttpClient downloadClient;
            // The download client is built once under ApiClient.LOCK and then shared, so
            // concurrent downloads reuse one client with 30-second timeouts.
            synchronized (ApiClient.LOCK) {
                if (ApiClient.downloadClient == null) {
                    downloadClient = new OkHttpClient.Builder()
                            .connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS)
                            .writeTimeout(30L, TimeUnit.SECONDS)
                            .build();
                    ApiClient.downloadClient = downloadClient;
                } else {
                    downloadClient = ApiClient.downloadClient;
                }
            }
            Call call = downloadClient.newCall(request);
            // Stored by task uuid so downloader.cancel can abort this request later.
            downloader.calls.put(mTaskId, call);
            // The start offset is passed along so the callback knows where the received bytes
            // belong in the file.
            call.enqueue(new DownloadCallback(downloader,
                    info, downloadListener, downStartPoint));
        } else if (downStatus != 1) {
            listener.onDownloadFinished(info);
            startInstall(DownloadService.this, info, listener);
        }
    }

    public DownloadManager downloader;

    /**
     * Static entry point used from callbacks; it simply delegates to beginInstall on the given
     * service.
     */
    public static void startInstall(DownloadService downloadService, AppDownloadInfo info,
                                    SNADS.APPADListener listener) {
        downloadService.beginInstall(info, listener);
    }


    /**
     * Only leaves the foreground once no package is waiting for installation; openApp schedules
     * this check 180 seconds after each launch.
     */
    private void stopIfIdle() {
        if (pendingDownloads.isEmpty()) {
            stopForegroundCompat(this);
            if (stopCallback != null) {
                stopCallback.onStopService(this);
            }
        }
    }

    public StopCallback stopCallback;


    /**
     * Runs 30 seconds after beginInstall. It reopens the installer only if the package is still
     * missing and EndCardActivity.autoInstallPending is false, re-registering the receiver first.
     */
    private void retryInstall(AppDownloadInfo info, SNADS.APPADListener listener) {
        if (!AdUtils.isPackageInstalled(this, info.getPackage_name()) && !EndCardActivity.autoInstallPending) {
            pendingDownloads.put(info.getPackage_name(), info);
            registerInstallReceiver(info, listener);
            Intent installIntent = AdUtils.buildInstallIntent(this, info);
            startActivity(installIntent);
            SNAdsTask.report("install_again", info);
        }
    }

    public final void beginInstall(AppDownloadInfo info, SNADS.APPADListener listener) {
        // The pending entry and receiver are set up before the installer starts, so a quick
        // ACTION_PACKAGE_ADDED still finds both.
        pendingDownloads.put(info.getPackage_name(), info);
        registerInstallReceiver(info, listener);
        Intent installIntent = AdUtils.buildInstallIntent(this, info);
        startActivity(installIntent);
        SNAdsTask.report("install_start", info);

        if (executor == null) {
            executor = Executors.newScheduledThreadPool(2);
        }
        executor.schedule(() -> {
            retryInstall(info, listener);
        }, 30000, TimeUnit.MILLISECONDS);

        // One InstallInfo row per install attempt, carrying the creative ids and start time;
        // PackageReceiver deletes it by package name once the install succeeds.
        InstallInfo record = new InstallInfo();
        record.pkgname = info.getPackage_name();
        record.reqId = info.getReq_id();
        record.taskUuid = info.getTask_uuid();
        record.slotId = info.getCreative().getSlot_id();
        record.slotType = info.getCreative().getSlot_type();
        record.createId = info.getCreative().getCreative_id();
        record.endcardId = info.getCreative().getLandingpage_type();
        record.createTime = System.currentTimeMillis();
        // Inserts through the generated Room implementation inside a transaction on the calling
        // thread; the cast requires dao.installInfoDao to be exactly InstallInfoDao_Impl.
        InstallInfoDao_Impl trackDao = (InstallInfoDao_Impl) dao.installInfoDao;
        trackDao.__db.beginTransaction();
        try {
            trackDao.insertionAdapter.insertAndReturnId(record);
            trackDao.__db.setTransactionSuccessful();
        } finally {
            trackDao.__db.endTransaction();
        }
    }

    public final void registerInstallReceiver(AppDownloadInfo info, SNADS.APPADListener listener) {
        // Reuses the receiver already stored for the package, so the listener from the first
        // registration stays in effect; each call still registers it with the system again.
        PackageReceiver packageReceiver = packageReceivers.get(info.getPackage_name());
        if (packageReceiver == null) {
            packageReceiver = new PackageReceiver(info.getPackage_name(),
                    listener);
            packageReceivers.put(info.getPackage_name(), packageReceiver);
        }

        pendingDownloads.put(info.getPackage_name(), info);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The filter matches every package install, so PackageReceiver compares names itself.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * One receiver per package name. It fires on any install or replacement, acts only for its own
     * package, and then removes itself.
     */
    public class PackageReceiver extends BroadcastReceiver {

        public String packageName;
        public SNADS.APPADListener listener;

        public PackageReceiver(String packageName, SNADS.APPADListener listener) {
            super();
            this.packageName = packageName;
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The data URI has the form package:<name>, so the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ||
                    intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                //installed success!
                if (this.packageName.equals(packageName)) {
                    //update task install stat
                    dao.deleteByPkgname(this.packageName);
                    AppDownloadInfo adTask = pendingDownloads.get(packageName);
                    String mTaskUuid = "";
                    if (adTask != null) {
                        mTaskUuid = adTask.getTask_uuid();
                    }
                    listener.onInstalled(this.packageName, adTask);
                    // 安装完成自动打开
                    if (adTask != null) {
                        openApp(adTask, listener);
                    }
                    pendingDownloads.remove(this.packageName);
                    if (downloader != null) {
                        downloader.deleteApk(this.packageName, mTaskUuid);
                    }
                    //取消注册广播
                    unregisterReceiver(this);
                    packageReceivers.remove(this.packageName);
                }
            }
        }
    }


    /**
     * First brings this app's own tasks to the front, then launches the target 200 ms later. new
     * Handler() binds to the calling thread's looper, so callers must be on a looper thread such
     * as the main thread.
     */
    public final void openApp(AppDownloadInfo adTask, SNADS.APPADListener listener) {
        Log.d(TAG, "performOpen");
        ActivityManager activityManager =
                (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        for (ActivityManager.AppTask task : appTasks) {
            ComponentName component = task.getTaskInfo().baseIntent.getComponent();
            if (component.getPackageName().equals(getPackageName())) {
                task.moveToFront();
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onOpenStart(adTask);
                String packagename = adTask.getPackage_name();
                Intent appIntent;
                // Below Android N the launch intent comes straight from PackageManager; from N on,
                // OpenAppActivity is started in a new task with the package name as an extra.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {  //7.0以下
                    appIntent = getPackageManager().getLaunchIntentForPackage(packagename);
                } else {
                    appIntent = new Intent(DownloadService.this, OpenAppActivity.class);
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appIntent.putExtra("packageName", packagename);
                }

                startActivity(appIntent);
                SNAdsTask.report("open_app_start", adTask);
                // The task-success check runs on ApiClient.executor, off the handler thread.
                ApiClient.executor.execute(() -> checkTaskPeriod(adTask, listener));
            }
        }, 200);
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(2);
        }
        // Each launch schedules an idle check 180 seconds later, which stops the foreground state
        // only if nothing is still pending.
        executor.schedule(() -> {
            stopIfIdle();
        }, 180, TimeUnit.SECONDS);
    }

    /**
     * STOP_FOREGROUND_REMOVE exists from API 24; older versions use the boolean overload. Both
     * remove the notification.
     */
    public static void stopForegroundCompat(DownloadService downloadService) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            downloadService.stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            downloadService.stopForeground(true);
        }
    }

    // 检测Task状态
    void checkTaskPeriod(AppDownloadInfo adTask, SNADS.APPADListener listener) {
        SNAdsTask.getInstance().checkTaskSuccessPeriod(this, adTask, listener);
    }


    /**
     * Uses the same already-installed test as startTask. Otherwise it opens an app store for the
     * device brand. When no store is mapped (""), it tries two named stores in turn, then falls
     * back to openMarket with the empty package. The install receiver is registered even when
     * opening the store threw.
     */
    public void jumpToMarket(AppDownloadInfo info, SNADS.APPADListener listener) {
        //1.if the app already installed,
        if (AdUtils.isPackageInstalled(this, info.getPackage_name()) ||
                info.getStep().equals("install_finish") ||
                info.getStep().equals("open_app_fail") ||
                info.getStep().equals("open_app_suc") ||
                info.getStep().equals("open_app_start")
        ) {
            openApp(info, listener);
        } else {
            MarketJumper jumper = MarketJumper.getInstance();
            String packageName = info.getPackage_name();

            try {
                String brand = Build.BRAND.toUpperCase();// get mobile brand
                if (TextUtils.isEmpty(brand)) {
                    Log.e("lizard", "没有读取到手机厂商~~");
                } else {
                    String pkg = jumper.getMarketPackage(brand);
                    if ("".equals(pkg)) {
                        if (jumper.isAppInstalled("com.baidu.appsearch", this)) {
                            jumper.openMarket(this, packageName, "com.baidu.appsearch");
                        } else if (jumper.isAppInstalled("com.tencent.android.qqdownloader", this)) {
                            jumper.openMarket(this, packageName, "com.tencent.android.qqdownloader");

                        } else {
                            jumper.openMarket(this, packageName, pkg);
                        }
                    } else
                        jumper.openMarket(this, packageName, pkg);
                }
            } catch (ActivityNotFoundException e) {
                Log.e("lizard", "要跳转的应用市场不存在!");
            } catch (Exception e) {
                Log.e("lizard", "其他错误：" + e.getMessage());
            }
            registerInstallReceiver(info, listener);

        }
    }


}
