/*
 * Fetches app-install ad tasks from a server, filters them by whether the target app is installed
 * and by the task's deeplink value, and passes them to the caller. It binds to DownloadService to
 * download or open the app, then polls the server until it confirms the reward, and reports each
 * step as an action to the same task/status endpoint. Every network call is built the same way: a
 * millisecond timestamp, a token signed from it, fixed SDK version fields and a JSON POST. Each
 * periodic poll owns a Future field and a countdown field: it runs every 3 seconds, stops on
 * success or when the countdown is spent, then cancels its Future and restores the countdown. The
 * wrapper listener classes take callbacks raised on background threads and replay them on the main
 * looper. initSDK has to run before anything that reads the static context or the repository.
 */
package com.midevio.ads.task;

import app.ad.track.AdUtils;
import app.ads.net.ApiClient;
import app.ads.net.db.DownloadRepository;
import app.ads.net.db.dao.InstallInfoDao_Impl;
import app.ads.net.db.entity.InstallInfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.room.RoomSQLiteQuery;

import com.midevio.ads.AdInfo;
import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.SNADS;
import com.midevio.ads.download.DownloadService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SNAdsTask implements DownloadService.StopCallback {

    /**
     * Tag for debug-only logging, used when SNADS.sDebug() is true.
     */
    public static final String TAG = SNAdsTask.class.getSimpleName();
    /**
     * The task_status value in a status response that checkTaskSuccessPeriod treats as the reward
     * having been granted.
     */
    public static final String REWARD_TAG = "reward_at";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    public static volatile SNAdsTask sInstance;
    /**
     * Set when the service connects and cleared on disconnect or destroy; while it is non-null,
     * startTask and downloadApp call the service directly instead of binding.
     */
    public DownloadService mDownloadService;
    /**
     * The most recent binding made by startTask or downloadApp; destroy unbinds it, and
     * onServiceConnected compares itself against it to spot older bindings.
     */
    public ServiceConnection mConn;
    /**
     * Static and assigned by initSDK; checkTask reads it on the executor thread to test whether
     * each package is installed.
     */
    public static Context mContext;
    public DownloadRepository mDownLoadRepository;
    /**
     * Each Future below is non-null while its poll is running; a poll can only be started again
     * once its Future is null or cancelled.
     */
    public Future rewardFuture;
    public Future suspendFuture;
    public Future popFuture;
    public Future apiFuture;
    public Future checkFuture;
    public Future checkSuccessFuture;

    /**
     * Countdown for checkEmptyWithPop. Empty polls decrement it from 90, and the first empty poll
     * that finds it at 0 reports empty: 91 polls, the last about 270 seconds after the start at 3
     * seconds apart.
     */
    public int checkCount = 90;
    /**
     * The four prepare polls fail when the count is exactly 0: from 2, polls one and two decrement
     * to 1 and 0, and the third, about 6 seconds in, calls onPrepareFailed(-1).
     */
    public int popCount = 2;
    public int suspendCount = 2;
    public int apiCount = 2;
    public int rewardCount = 2;
    /**
     * Countdown for checkTaskSuccessPeriod: 61 polls without a reward, about 180 seconds, before
     * onOpenFail.
     */
    public int checkSucessCount = 60;

    /**
     * Only the first call pays for the lock; later calls return the published instance after the
     * unsynchronized null check.
     */
    public static SNAdsTask getInstance() {
        if (sInstance == null) {
            synchronized (SNAdsTask.class) {
                if (sInstance == null) {
                    sInstance = new SNAdsTask();
                }
            }
        }
        return sInstance;
    }


    /**
     * Copies the display and progress fields (icon, name, byte counts, file name, money) into a
     * new AdInfo; no other field is set.
     */
    public AdInfo covertData(AppDownloadInfo appDownloadInfo) {
        AdInfo adInfo = new AdInfo();
        adInfo.setIcon(appDownloadInfo.getIcon());
        adInfo.setAppName(appDownloadInfo.getApp_name());
        adInfo.setCurrBytes(appDownloadInfo.getCurrBytes());
        adInfo.setTotalBytes(appDownloadInfo.getTotalBytes());
        adInfo.setFileName(appDownloadInfo.getFileName());
        adInfo.setMoney(appDownloadInfo.getMoney());
        return adInfo;
    }

    /**
     * Returns at once: the SDK init request and the install check both run on ApiClient.executor.
     */
    public void initSDK(Context context) {
        mContext = context;
        // initSDk blocks on network I/O, so it is handed to the executor instead of running on the
        // caller's thread.
        ApiClient.executor.execute(SNAdsTask::initSDk);

        /**
         * 自动补单
         */
        mDownLoadRepository = new DownloadRepository(context.getApplicationContext());
        // Queued only after mDownLoadRepository is assigned on the line above, because checkTask
        // reads that field on the executor thread.
        ApiClient.executor.execute(this::checkTask);


    }

    //已安装的补报安装完成，超过6天仍未安装的删除记录
    private void checkTask() {
        // Casts to the generated DAO implementation to reach its database and run the query by
        // hand, reading rows through a Cursor.
        InstallInfoDao_Impl installInfoDao = (InstallInfoDao_Impl) mDownLoadRepository.installInfoDao;
        // A query with no bound arguments; it is released in the finally block so the pooled query
        // object goes back even when reading a column throws.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM install_info", 0);
        Cursor cursor = installInfoDao.__db.query(query);
        ArrayList<InstallInfo> list;
        try {
            // getColumnIndexOrThrow throws if a column is missing from the table; the finally
            // block still closes the cursor, and the exception leaves checkTask before any report
            // is sent.
            int taskUuidIndex = cursor.getColumnIndexOrThrow("taskUuid");
            int pkgnameIndex = cursor.getColumnIndexOrThrow("pkgname");
            int createTimeIndex = cursor.getColumnIndexOrThrow("createTime");
            int reqIdIndex = cursor.getColumnIndexOrThrow("reqId");
            int slotTypeIndex = cursor.getColumnIndexOrThrow("slotType");
            int slotIdIndex = cursor.getColumnIndexOrThrow("slotId");
            int createIdIndex = cursor.getColumnIndexOrThrow("createId");
            int endcardIdIndex = cursor.getColumnIndexOrThrow("endcardId");
            // Sized to the row count; when the table is empty the list stays empty and the loop
            // below does nothing.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                InstallInfo installInfo = new InstallInfo();
                installInfo.taskUuid = cursor.getString(taskUuidIndex);
                installInfo.pkgname = cursor.getString(pkgnameIndex);
                installInfo.createTime = cursor.getLong(createTimeIndex);
                installInfo.reqId = cursor.getString(reqIdIndex);
                installInfo.slotType = cursor.getString(slotTypeIndex);
                installInfo.slotId = cursor.getString(slotIdIndex);
                installInfo.createId = cursor.getString(createIdIndex);
                installInfo.endcardId = cursor.getString(endcardIdIndex);
                list.add(installInfo);
            }
        } finally {
            cursor.close();
            query.release();
        }
        // Each stored row is either reported as installed and deleted, deleted as stale, or kept
        // for the next startup; rows sharing a package name each send their own install_finish,
        // since the list was read in full before any delete.
        if (list.size() > 0) {
            for (InstallInfo installInfo : list) {
                if (AdUtils.isPackageInstalled(mContext, installInfo.pkgname)) {
                    // Sends install_finish through the ten-argument overload using the row's ids,
                    // task type "1", an empty convert aim and deeplink value 0.
                    report("install_finish", installInfo.taskUuid, installInfo.reqId, installInfo.slotId,
                            installInfo.slotType, installInfo.createId, "1", "", 0, installInfo.endcardId);
                    mDownLoadRepository.deleteByPkgname(installInfo.pkgname);
                    continue;
                }
                // getDiff rounds down to whole days, so a row is dropped only after 7 full days: a
                // row created 6.9 days ago gives 6 and stays.
                if (getDiff(installInfo.createTime) > 6L) {
                    mDownLoadRepository.deleteByPkgname(installInfo.pkgname);
                }
            }
        }
    }

    //距今的天数
    private long getDiff(Long time) {
        // Divides elapsed milliseconds by 86,400,000 (ms per day). Integer division truncates,
        // e.g. 150 hours is 6 days; a createTime in the future gives a negative count, which never
        // passes the check above.
        return (System.currentTimeMillis() - time) / 86400000L;
    }


    /**
     * Blocking: runs on the executor from initSDK. Sends an sdk_setting report, then POSTs the
     * device id, app sign, app id and SDK version to the init endpoint; JSON and I/O errors are
     * only printed in debug mode.
     */
    public static void initSDk() {
        report("sdk_setting", "", null);
        String url = ApiClient.getBaseUrl() + "/a4/v2/user/init";
        try {
            // The timestamp and the token signed from it are sent together; every request in this
            // class repeats this pattern.
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);
            JSONObject body = new JSONObject();
            body.put("did", SNADS.did());
            Log.d("lizard", "initSDK--->did:" + SNADS.did());
            body.put("appsign", SNADS.userId());
            body.put("os", 0);
            body.put("appid", SNADS.appId());
            body.put("ts", ts);
            body.put("token", token);
            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");

            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();

            Response response = ApiClient.getClient().newCall(request).execute();
            // A failed HTTP status skips the body and goes straight to close.
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response: " + responseString);
                }

                JSONObject jsonObject = new JSONObject(responseString);


            }
            response.close();
        } catch (JSONException | IOException exception) {
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shortest report form: no request id and no exception text.
     */
    public static void report(String action, String uuid, Slot slot) {
        report(action, uuid, "", slot);
    }


    /**
     * One-shot fetch on the executor; showPrepareListener is true, so getTask itself notifies the
     * wrapper, which hands a non-empty ad list or a failure code to the caller on the main thread.
     */
    public void prepareDownload(Context context, Slot slot, SNADS.PrepareListener prepareListener) {
        ServicePrepareListener listener = new ServicePrepareListener(context, prepareListener, slot);
        ApiClient.executor.execute(() -> getTask(listener, true, slot));

    }

    /**
     * Same as prepareDownload but asks the task/info endpoint for one specific task uuid.
     */
    public void prepareDownloadByTaskUUid(Context context, Slot slot, String taskUUid, SNADS.PrepareListener prepareListener) {
        ServicePrepareListener listener = new ServicePrepareListener(context, prepareListener, slot);
        ApiClient.executor.execute(() -> getTaskByUUid(listener, true, slot, taskUUid));

    }

    /**
     * Runs the test-task request on the executor; the wrapper passes the caller the returned task
     * uuid, or an empty string on any failure.
     */
    public void testTaskUUid(Context context, Slot slot, String did, SNADS.TestListener testListener) {
        TestListener listener = new TestListener(context, testListener);
        ApiClient.executor.execute(() -> testGetTaskUUidByDid(listener, slot));

    }

    /**
     * Opens the app (jumpToMarket) through DownloadService. When the service is not bound yet, it
     * binds with BIND_AUTO_CREATE and makes the call in onServiceConnected, so the request waits
     * for the connection.
     */
    public void startTask(Context context, AppDownloadInfo appDownloadInfo, SNADS.APPADListener APPADListener) {
        ServiceDownloadListener listener = new ServiceDownloadListener(context, APPADListener);
        if (mDownloadService != null) {
            mDownloadService.jumpToMarket(appDownloadInfo, listener);
        } else {
            // mConn is replaced on every unbound call; destroy only unbinds the latest one, so
            // older bindings unbind themselves once they connect.
            mConn = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mDownloadService = ((DownloadService.LocalBinder) service).getDownloadService();
                    // Lets the service end the binding itself: its stop callback runs
                    // onStopService, which unbinds and clears mDownloadService.
                    mDownloadService.stopCallback = SNAdsTask.this::onStopService;
                    mDownloadService.jumpToMarket(appDownloadInfo, listener);
                    // A later request that bound again before this one connected keeps its own
                    // binding; this one is no longer needed.
                    if (mConn != this) context.getApplicationContext().unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the reference makes the next request bind again instead of calling
                    // a dead service.
                    mDownloadService = null;
                }
            };
            // Binds through the application context so the binding does not depend on the caller's
            // Activity; destroy unbinds through the same context.
            context.getApplicationContext().bindService(new Intent(context, DownloadService.class), mConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same binding pattern as startTask, but asks the service to start the download (startTask)
     * instead of jumping to the market.
     */
    public void downloadApp(Context context, AppDownloadInfo appDownloadInfo, SNADS.APPADListener APPADListener) {
        ServiceDownloadListener listener = new ServiceDownloadListener(context, APPADListener);
        if (mDownloadService != null) {
            mDownloadService.startTask(appDownloadInfo, listener);
        } else {
            mConn = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mDownloadService = ((DownloadService.LocalBinder) service).getDownloadService();
                    mDownloadService.stopCallback = SNAdsTask.this::onStopService;
                    mDownloadService.startTask(appDownloadInfo, listener);
                    // A later request that bound again before this one connected keeps its own
                    // binding; this one is no longer needed.
                    if (mConn != this) context.getApplicationContext().unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mDownloadService = null;
                }
            };
            context.getApplicationContext().bindService(new Intent(context, DownloadService.class), mConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 定时探测
     */

    public void prepareRewardDownloadPeriod(Context context, Slot slot, SNADS.PrepareListener prepareListener) {
        // Starts the reward poll: getTask every 3 seconds until an ad survives filterTask or
        // rewardCount runs out. While a reward poll is already running, a new call starts nothing
        // and its listener gets no callback.
        ServicePrepareListener listener = new ServicePrepareListener(context, prepareListener, slot);

        if (null == rewardFuture || rewardFuture.isCancelled()) {
            TimerTask rewardTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("lizard", "rewardCount---:" + rewardCount);

                    // false keeps getTask from notifying on every attempt; only a kept ad or the
                    // final failure reaches the listener.
                    Task task = SNAdsTask.getTask(listener, false, slot);
                    //非null并且广告不为空且获取到未安装的app
                    if (task != null && task.getData() != null && task.getData().getAd_list() != null && task.getData().getAd_list().size() != 0 && !filterTask(context, task.getData().getAd_list())) {
                        //回调   请求成功
                        Log.d("lizard", "reward--success---:");
                        listener.onDownloadPrepared(task);
                        // Cancelling from inside the running task stops further runs; the reset
                        // then nulls the Future so the next call can start a new poll.
                        rewardFuture.cancel(true);
                        resetRewardScheduler();
                    } else {
                        Log.d("lizard", "rewardempty---:");
                        // A null response, an empty list and a dropped ad all count against the
                        // same budget.
                        if (rewardCount == 0) {
                            //请求结束  请求失败
                            listener.onPrepareFailed(-1);
                            rewardFuture.cancel(true);
                            resetRewardScheduler();
                        } else {
                            rewardCount--;
                        }
                    }
                }
            };
            // No initial delay, then every 3 seconds; the Future is stored so the task can cancel
            // itself.
            rewardFuture = ApiClient.scheduler.scheduleAtFixedRate(rewardTask, 0, 3, TimeUnit.SECONDS);
        }


    }

    /**
     * Returns true to drop the task, based only on the first ad in the list. A step of "" or
     * "show" checks the install state: installed with deeplink value 1 is dropped, not installed
     * with value 2 is dropped. Any other step keeps the task without an install check.
     */
    private boolean filterTask(Context context, List<AppDownloadInfo> ad_list) {
        //上报  获取成功
        report("get_ads_suc", ad_list.get(0));
        // Example: step "show", package not installed, deeplink value 2, so not_install and
        // ignore_on_only_deeplink are reported and true is returned.
        if (ad_list.get(0).getStep().equals("") || ad_list.get(0).getStep().equals("show")) {
            if (AdUtils.isPackageInstalled(context, ad_list.get(0).getPackage_name())) {
                //已经安装   再根据deep类型判断是否返回
                report("already_install", ad_list.get(0));
                if (ad_list.get(0).getExtra().getDeeplink_support() == 1) {
                    //不支持唤端，丢弃该任务
                    report("ignore_on_deny_deeplink", ad_list.get(0));
                    return true;
                }
                return false;
            } else {
                //未安装  可以返回  再根据deep过滤
                report("not_install", ad_list.get(0));
                if (ad_list.get(0).getExtra().getDeeplink_support() == 2) {
                    //只支持唤端  丢弃此次任务
                    report("ignore_on_only_deeplink", ad_list.get(0));
                    return true;
                }
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * The reset values here and below must match the field initializers, or a second poll would
     * get a different budget from the first.
     */
    private void resetRewardScheduler() {
        rewardFuture = null;
        rewardCount = 2;
    }

    private void resetsuspendScheduler() {
        suspendFuture = null;
        suspendCount = 2;
    }

    private void resetpopScheduler() {
        popFuture = null;
        popCount = 2;
    }

    private void resetApiScheduler() {
        apiFuture = null;
        apiCount = 2;
    }

    /**
     * The api-slot copy of the reward poll, with its own Future and countdown, so it can run
     * alongside the others.
     */
    public void prepareApiDownloadPeriod(Context context, Slot slot, SNADS.PrepareListener rdPrepareListener) {
        ServicePrepareListener listener = new ServicePrepareListener(context, rdPrepareListener, slot);
        if (null == apiFuture || apiFuture.isCancelled()) {
            TimerTask apiTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("lizard", "apiCount---:" + apiCount);

                    // getTask runs a blocking network call on the scheduler thread, so one poll
                    // can take longer than the 3-second period.
                    Task task = SNAdsTask.getTask(listener, false, slot);
                    //非null并且广告不为空且获取到未安装的app
                    if (task != null && task.getData() != null && task.getData().getAd_list() != null && task.getData().getAd_list().size() != 0 && !filterTask(context, task.getData().getAd_list())) {
                        //回调   请求成功
                        Log.d("lizard", "api--success---:");
                        listener.onDownloadPrepared(task);
                        apiFuture.cancel(true);
                        resetApiScheduler();
                    } else {
                        Log.d("lizard", "apiempty---:");
                        if (apiCount == 0) {
                            //请求结束  请求失败
                            listener.onPrepareFailed(-1);
                            // The failure path cancels the same way as success, so the listener
                            // gets exactly one of onDownloadPrepared or onPrepareFailed per
                            // started poll.
                            apiFuture.cancel(true);
                            resetApiScheduler();
                        } else {
                            apiCount--;
                        }
                    }
                }
            };
            apiFuture = ApiClient.scheduler.scheduleAtFixedRate(apiTask, 0, 3, TimeUnit.SECONDS);
        }


    }

    /**
     * The suspend-slot copy of the reward poll; it logs an extra line when the budget runs out.
     */
    public void prepareDownloadSusPeriod(Context context, Slot slot, SNADS.PrepareListener susPrepareListener) {
        ServicePrepareListener listener = new ServicePrepareListener(context, susPrepareListener, slot);

        if (null == suspendFuture || suspendFuture.isCancelled()) {
            TimerTask suspendTask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("lizard", "susCount---:" + suspendCount);

                    Task task = SNAdsTask.getTask(listener, false, slot);
                    //非null并且广告不为空且获取到未安装的app
                    if (task != null && task.getData() != null && task.getData().getAd_list() != null && task.getData().getAd_list().size() != 0 && !filterTask(context, task.getData().getAd_list())) {
                        //回调   请求成功
                        Log.d("lizard", "sus--success---:");
                        listener.onDownloadPrepared(task);
                        suspendFuture.cancel(true);
                        resetsuspendScheduler();
                    } else {
                        Log.d("lizard", "susempty---:");
                        if (suspendCount == 0) {
                            Log.d("lizard", "sustimeout---:");
                            //请求结束  请求失败
                            listener.onPrepareFailed(-1);
                            suspendFuture.cancel(true);
                            resetsuspendScheduler();
                        } else {
                            suspendCount--;
                        }
                    }
                }
            };
            suspendFuture = ApiClient.scheduler.scheduleAtFixedRate(suspendTask, 0, 3, TimeUnit.SECONDS);
        }


    }

    /**
     * The pop-slot copy of the reward poll, without the debug logging.
     */
    public void prepareDownloadPopPeriod(Context context, Slot slot, SNADS.PrepareListener popPrepareListener) {
        ServicePrepareListener listener = new ServicePrepareListener(context, popPrepareListener, slot);

        if (null == popFuture || popFuture.isCancelled()) {
            TimerTask popTask = new TimerTask() {
                @Override
                public void run() {
                    Task task = SNAdsTask.getTask(listener, false, slot);
                    //非null并且广告不为空且获取到未安装的app
                    if (task != null && task.getData() != null && task.getData().getAd_list() != null && task.getData().getAd_list().size() != 0 && !filterTask(context, task.getData().getAd_list())) {
                        //回调   请求成功
                        listener.onDownloadPrepared(task);
                        popFuture.cancel(true);
                        resetpopScheduler();
                    } else {
                        if (popCount == 0) {
                            //请求结束  请求失败
                            listener.onPrepareFailed(-1);
                            popFuture.cancel(true);
                            resetpopScheduler();
                        } else {
                            popCount--;
                        }
                    }
                }
            };
            popFuture = ApiClient.scheduler.scheduleAtFixedRate(popTask, 0, 3, TimeUnit.SECONDS);
        }


    }

    /**
     * Called by DownloadService through stopCallback, which startTask and downloadApp set on
     * connect.
     */
    @Override
    public void onStopService(Context context) {
        destroy(context);
    }

    /**
     * Does nothing when no binding is recorded. Clearing both fields makes the next startTask or
     * downloadApp bind again.
     */
    public void destroy(Context context) {
        if (mConn != null) {
            context.getApplicationContext().unbindService(mConn);
            mConn = null;
            mDownloadService = null;
        }
    }


    /**
     * One-shot check on the executor; the wrapper reports is_empty_null when the answer is empty
     * and passes the result on the main thread.
     */
    public void checkEmpty(Context context, SNADS.CheckListener checkListener) {
        CheckListerer listener = new CheckListerer(context, checkListener);
        ApiClient.executor.execute(() -> checkStatus(listener));
    }

    /**
     * Polls the user/task endpoint every 3 seconds. A non-empty answer is passed on at once; an
     * empty one is passed on only after checkCount is spent. Request failures count as empty
     * because isPopEmpty returns true for them.
     */
    public void checkEmptyWithPop(Context context, SNADS.CheckListener checkListener) {
        CheckListerer listener = new CheckListerer(context, checkListener);
        if (null == checkFuture || checkFuture.isCancelled()) {
            TimerTask checktask = new TimerTask() {
                @Override
                public void run() {
                    boolean isEmpty = SNAdsTask.isPopEmpty();

                    if (isEmpty) {
                        // Uses <= 0 rather than == 0, unlike the prepare polls, so the budget ends
                        // the poll even if the count somehow drops below zero.
                        if (checkCount <= 0) {
                            listener.isEmpty(true);
                            checkFuture.cancel(true);
                            resetScheduler();
                        } else {
                            checkCount -= 1;
                        }
                    } else {
                        listener.isEmpty(false);
                        checkFuture.cancel(true);
                        resetScheduler();
                    }

                }
            };

            checkFuture = ApiClient.scheduler.scheduleAtFixedRate(checktask, 0, 3, TimeUnit.SECONDS);
        }

    }

    /**
     * Restores the 90-poll budget of checkEmptyWithPop.
     */
    private void resetScheduler() {
        checkFuture = null;
        checkCount = 90;


    }
    /**
     * Restores the 60-poll budget of checkTaskSuccessPeriod.
     */
    private void resetCheckSuccessScheduler() {
        checkSuccessFuture = null;
        checkSucessCount = 60;


    }

    /**
     * One poll of checkTaskSuccessPeriod without a reward: counts down the budget, or ends the
     * poll with onOpenFail once it is spent.
     */
    private void spendCheckSuccessBudget(AppDownloadInfo appDownload, SNADS.APPADListener appADListener) {
        // The <= 0 check means the poll that finds the count at 0 fails, so 61 polls without a
        // reward end in onOpenFail.
        if (checkSucessCount <= 0) {
            appADListener.onOpenFail(appDownload);
            checkSuccessFuture.cancel(true);
            resetCheckSuccessScheduler();
        } else {
            checkSucessCount -= 1;
        }
    }


    /**
     * Polls the status endpoint every 3 seconds after the user opens the app, until the server
     * returns REWARD_TAG, the budget is spent, or SNADS.isStop is set. Each poll reports the host
     * app's foreground state and the target app's permissions.
     */
    public void checkTaskSuccessPeriod(Context context, AppDownloadInfo appDownload, SNADS.APPADListener appADListener) {
        // Clears any stop flag left by an earlier poll, so this poll is not ended on its first
        // run; it is cleared even when a poll is already running and this call starts nothing.
        SNADS.isStop = false;
        if (null == checkSuccessFuture || checkSuccessFuture.isCancelled()) {
            TimerTask checktask = new TimerTask() {
                @Override
                public void run() {
                    Log.d("lizard", "checkSuccessCount---:" + checkSucessCount);

                    String event = "";
                    // The event name sent as the report action depends only on whether the host
                    // app is in the foreground when the poll runs.
                    if (AdUtils.isAppInForeground(context)) {
                        event = "host_app_foreground";
                    } else {
                        event = "host_app_background";
                    }

                    PackageManager pm = context.getPackageManager();
                    // Checks permissions held by the advertised package, not by the host app; both
                    // results go into the report's extra block.
                    boolean isAllowImei = pm.checkPermission("android.permission.READ_PHONE_STATE", appDownload.getPackage_name()) == PackageManager.PERMISSION_GRANTED;
                    boolean isAllowInternet = pm.checkPermission("android.permission.INTERNET", appDownload.getPackage_name()) == PackageManager.PERMISSION_GRANTED;

                    Log.d("lizard", "isAllowImei-->:" + isAllowImei);
                    Log.d("lizard", "isAllowInternet-->:" + isAllowInternet);

                    // Checked after the permission lookups but before the network call; a stop
                    // ends the poll with no onReward or onOpenFail.
                    if (SNADS.isStop){
                        checkSuccessFuture.cancel(true);
                        resetCheckSuccessScheduler();
                        return;
                    }
                    // Blocks on the status request; null means an HTTP failure, an exception or an
                    // unparsable response.
                    ReportResponseBean reportResponseBean = reportOpenSucess(event, appDownload, isAllowInternet, isAllowImei);
                    if (reportResponseBean != null && reportResponseBean.getData() != null) {
                        Log.d("lizard", "reportResponseBean!=null");
                        // Only the exact REWARD_TAG value counts; any other or empty status spends
                        // one unit of the budget.
                        if (!TextUtils.isEmpty(reportResponseBean.getData().getTask_status()) && reportResponseBean.getData().getTask_status().equals(REWARD_TAG)) {
                            //任务完成，清除当前弹窗
                            Handler handler = new Handler(context.getMainLooper());
                            handler.post(SNADS::closeFloatWindow);
                            // Clears the cached reward task only when it is the same task, matched
                            // by task_uuid, so a different pending task stays cached.
                            if (SNADS.tempRewardInfo!= null && appDownload.getTask_uuid().equals(SNADS.tempRewardInfo.getTask_uuid())){
                                SNADS.tempRewardInfo = null;
                            }

                            if (SNADS.tempApiInfo!= null && appDownload.getTask_uuid().equals(SNADS.tempApiInfo.getTask_uuid())){
                                SNADS.tempApiInfo = null;
                            }
                            // The caller's onReward runs before the reward_notice report is sent
                            // and before the poll is cancelled.
                            appADListener.onReward(appDownload);
                            //上报
                            report("reward_notice", appDownload);

                            checkSuccessFuture.cancel(true);
                            resetCheckSuccessScheduler();
                        } else {
                            Log.d("lizard", "reward fail");
                            spendCheckSuccessBudget(appDownload, appADListener);


                        }
                    } else {
                        Log.d("lizard", "reportResponseBean==null");
                        // A null or empty response also uses up budget and ends in onOpenFail
                        // once it is spent.
                        spendCheckSuccessBudget(appDownload, appADListener);
                    }
                }
            };

            checkSuccessFuture = ApiClient.scheduler.scheduleAtFixedRate(checktask, 0, 3, TimeUnit.SECONDS);
        }

    }


    /**
     * Adds an empty exception string and delegates to the slot-based report.
     */
    public static void report(String type, String uuid, String cid, Slot slot) {
        report(type, uuid, cid, "", slot);
    }

    /**
     * Fire-and-forget: the request is queued with enqueue, and the response is only logged and
     * closed. A null slot sends empty slot fields, the SDK's app id and an empty appsign. Any
     * exception while building the request is swallowed and printed in debug mode.
     */
    public static void report(String action, String uuid, String cid, String exception, Slot slot) {

        if (SNADS.sDebug()) {
            Log.d(TAG, "report: " + action);
        }
        String url = ApiClient.getBaseUrl() + "/a4/v2/task/status";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);
            JSONObject body = new JSONObject();
            body.put("did", SNADS.did());
            body.put("action", action);
            body.put("task_uuid", uuid);
            body.put("req_id", cid);
            body.put("exception", exception);
            body.put("os", 0);
            body.put("ts", ts);
            body.put("token", token);


            if (slot != null) {
                body.put("slot_id", slot.slotId);
                body.put("slot_type", slot.slotType);
                body.put("appid", slot.appId);
                body.put("appsign", slot.appsign);
            } else {
                body.put("slot_id", "");
                body.put("slot_type", "");
                body.put("appid", SNADS.appId());
                body.put("appsign", "");
            }

            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");

            // The creative block always carries empty id, URL and landing-page fields here; only
            // the slot fields come from the slot.
            JSONObject creative = new JSONObject();
            creative.put("creative_id", "");
            creative.put("creative_url", "");
            creative.put("landingpage_id", "");
            creative.put("landingpage_type", "");
            if (slot != null) {
                creative.put("slot_type", slot.slotType);
                creative.put("slot_id", slot.slotId);
            } else {
                creative.put("slot_type", "");
                creative.put("slot_id", "");
            }

            body.put("creative", creative);
            JSONObject extra = new JSONObject();
            extra.put("task_type", "");
            // deeplink_support is sent as an empty string in this form, while the AppDownloadInfo
            // form sends the int.
            extra.put("deeplink_support", "");
            if (slot != null) {
                extra.put("convert_aim", slot.convertAim);
            } else {
                extra.put("convert_aim", "");
            }
            body.put("extra", extra);

            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();

            ApiClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (SNADS.sDebug()) {
                        Log.d(TAG, "report error: " + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (SNADS.sDebug()) {
                        Log.d(TAG, "report response: " + response.message());
                    }
                    // Closing without reading the body releases the connection back to the client.
                    response.close();
                }
            });


        } catch (Exception ex) {
            if (SNADS.sDebug()) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Flattens the task's creative and extra fields into the ten-argument report. info, its
     * creative and its extra must be non-null: the getters run before the callee's try block, so a
     * null throws to the caller.
     */
    public static void report(String reportType, AppDownloadInfo info) {

        report(reportType, info.getTask_uuid(), info.getReq_id(), info.getCreative().getSlot_id(),
                info.getCreative().getSlot_type(), info.getCreative().getCreative_id(),
                info.getExtra().getTask_type(), info.getExtra().getConvert_aim(), info.getExtra().getDeeplink_support(), info.getCreative().getLandingpage_type());
    }

    /**
     * Same endpoint and body shape as the slot-based report, but the appid always comes from
     * SNADS, no appsign is sent, and creative id, landing page type, task type, convert aim and
     * deeplink value come from the arguments.
     */
    public static void report(String type, String uuid, String cid, String slotid, String slottype, String creativeid, String tasktype, String convertaim, int deepLinkv, String landingpagetype) {

        if (SNADS.sDebug()) {
            Log.d(TAG, "report: " + type);
        }
        String url = ApiClient.getBaseUrl() + "/a4/v2/task/status";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);
            JSONObject body = new JSONObject();
            body.put("did", SNADS.did());
            body.put("action", type);
            body.put("task_uuid", uuid);
            body.put("req_id", cid);
            body.put("exception", "");
            body.put("os", 0);
            body.put("ts", ts);
            body.put("token", token);
            body.put("appid", SNADS.appId());
            body.put("slot_id", slotid);
            body.put("slot_type", slottype);
            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");

            JSONObject creative = new JSONObject();
            creative.put("creative_id", creativeid);
            creative.put("creative_url", "");
            creative.put("landingpage_id", "");
            creative.put("landingpage_type", landingpagetype);

            creative.put("slot_type", slottype);
            creative.put("slot_id", slotid);

            body.put("creative", creative);
            JSONObject extra = new JSONObject();
            extra.put("task_type", tasktype);
            extra.put("deeplink_support", deepLinkv);
            extra.put("convert_aim", convertaim);
            body.put("extra", extra);

            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();

            ApiClient.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (SNADS.sDebug()) {
                        Log.d(TAG, "report error: " + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (SNADS.sDebug()) {
                        Log.d(TAG, "report response: " + response.message());
                    }
                    response.close();
                }
            });


        } catch (Exception exception) {
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
        }
    }


    /**
     * Blocking form of the status report used by checkTaskSuccessPeriod. It adds permission flags
     * and device build fields to extra and returns the parsed response, or null on an HTTP failure
     * or any exception.
     */
    public static ReportResponseBean reportOpenSucess(String type, AppDownloadInfo info, boolean isAllowInternet, boolean isAllowImei) {
        if (SNADS.sDebug()) {
            Log.d(TAG, "report: " + type);
        }
        String url = ApiClient.getBaseUrl() + "/a4/v2/task/status";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);
            JSONObject body = new JSONObject();
            body.put("did", SNADS.did());
            body.put("action", type);
            body.put("req_id", info.getReq_id());
            body.put("exception", "");
            body.put("task_uuid", info.getTask_uuid());
            body.put("os", 0);
            body.put("ts", ts);
            body.put("token", token);
            body.put("slot_id", info.getCreative().getSlot_id());
            body.put("slot_type", info.getCreative().getSlot_type());
            body.put("appid", SNADS.appId());

            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");

            JSONObject creative = new JSONObject();
            creative.put("creative_id", info.getCreative().getCreative_id());
            creative.put("creative_url", "");
            creative.put("landingpage_id", "");
            creative.put("landingpage_type", info.getCreative().getLandingpage_type());
            creative.put("slot_type", info.getCreative().getSlot_type());
            creative.put("slot_id", info.getCreative().getSlot_id());

            body.put("creative", creative);
            JSONObject extra = new JSONObject();
            extra.put("task_type", info.getExtra().getTask_type());
            extra.put("deeplink_support", info.getExtra().getDeeplink_support());
            extra.put("convert_aim", info.getExtra().getConvert_aim());

            extra.put("is_permission_network", isAllowInternet);
            extra.put("is_permission_phone_state", isAllowImei);
            // Build values are concatenated with "" so each is sent as a string, including the
            // numeric API level.
            extra.put("android_version", Build.VERSION.RELEASE + "");
            extra.put("manufacturer", Build.MANUFACTURER + "");
            extra.put("brand", Build.BRAND + "");
            extra.put("android_model", Build.MODEL + "");
            extra.put("android_api_level", Build.VERSION.SDK_INT + "");


            body.put("extra", extra);

            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                if (SNADS.sDebug()) {
                    Log.d("lizard", "response: " + responseString);
                }
                // OkHttp's string() reads and closes the body, so this path does not close the
                // response separately.
                return AdUtils.fromJson(responseString, ReportResponseBean.class);
            } else {
                response.close();
                return null;
            }


        } catch (Exception exception) {
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Blocking: asks the user/task endpoint whether any task is available, notifies the listener,
     * and returns the same value. An HTTP failure, an exception or a response without data (which
     * throws when read) all count as empty (true).
     */
    public static boolean checkStatus(CheckListerer checkListener) {
        String url = ApiClient.getBaseUrl() + "/a4/v2/user/task";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);
            JSONObject body = new JSONObject();
            body.put("did", SNADS.did());
            body.put("os", 0);
            body.put("ts", ts);
            body.put("token", token);
            body.put("appid", SNADS.appId());
            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");

            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                EmptyBean returnMessage = AdUtils.fromJson(responseString, EmptyBean.class);
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response: " + responseString);
                }
                // The listener is notified before the value is returned, so the listener sees the
                // result first.
                checkListener.isEmpty(returnMessage.getData().is_empty);
                return returnMessage.getData().is_empty;
            } else {
                response.close();
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response error: " + response.message());
                }
                checkListener.isEmpty(true);
                return true;
            }
        } catch (Exception exception) {
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
            checkListener.isEmpty(true);
            return true;
        }
    }

    /**
     * Blocking: POSTs the task identifiers to the task/step endpoint and hands the parsed response
     * to the listener, which replays it on the main thread. The listener gets null for an HTTP
     * failure or any exception, and the same value is returned.
     */
    public static ReportResponseBean checkTaskStatus(AppDownloadInfo info, CheckStatusListener statusListener) {
        String url = ApiClient.getBaseUrl() + "/a4/v2/task/step";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);
            JSONObject body = new JSONObject();
            body.put("did", SNADS.did());
            body.put("task_uuid", info.getTask_uuid());
            body.put("req_id", info.getReq_id());
            body.put("ts", ts);
            body.put("token", token);
            body.put("os", 0);
            body.put("appid", SNADS.appId());
            body.put("slot_id", info.getCreative().getSlot_id());
            body.put("slot_type", info.getCreative().getSlot_type());
            body.put("creative_id", info.getCreative().getCreative_id());
            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");

            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                if (SNADS.sDebug()) {
                    Log.d("lizard", "response: " + responseString);
                }
                ReportResponseBean returnMessage = AdUtils.fromJson(responseString, ReportResponseBean.class);
                statusListener.onTaskStatus(returnMessage);
                return returnMessage;
            } else {
                response.close();
                statusListener.onTaskStatus(null);
                return null;
            }
        } catch (Exception exception) {
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
            statusListener.onTaskStatus(null);
            return null;
        }
    }

    /**
     * Sends the same request as checkStatus without a listener; an HTTP failure or any exception
     * returns true, so the polling caller treats errors as empty.
     */
    public static boolean isPopEmpty() {
        String url = ApiClient.getBaseUrl() + "/a4/v2/user/task";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);
            JSONObject body = new JSONObject();
            body.put("did", SNADS.did());
            body.put("os", 0);
            body.put("ts", ts);
            body.put("token", token);
            body.put("appid", SNADS.appId());
            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");

            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                EmptyBean returnMessage = AdUtils.fromJson(responseString, EmptyBean.class);
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response: " + responseString);
                }
                return returnMessage.getData().is_empty;
            } else {
                response.close();
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response error: " + response.message());
                }
                return true;
            }
        } catch (Exception exception) {
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
            return true;
        }
    }


    /**
     * Blocking: requests a test task for the slot and passes the returned task uuid to the
     * listener. On an HTTP failure or any exception, including a null slot, the listener gets an
     * empty string and null is returned.
     */
    public static TestBean testGetTaskUUidByDid(TestListener testListener, Slot slot) {

        String url = ApiClient.getBaseUrl() + "/a4/v1/task/add_test";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);

            JSONObject body = new JSONObject();
            body.put("os", 0);
            body.put("did", SNADS.did());
            body.put("appid", slot.appId);
            body.put("appsign", slot.appsign);
            body.put("ts", ts);
            body.put("token", token);
            body.put("slot_id", slot.slotId);
            body.put("slot_type", slot.slotType);
            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");

            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                TestBean returnMessage = AdUtils.fromJson(responseString, TestBean.class);
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response: " + responseString);
                }
                // A response without data throws here and falls through to the catch, so the
                // listener receives an empty string.
                testListener.test(returnMessage.getData().getTask_uuid());
                return returnMessage;
            } else {
                response.close();
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response error: " + response.message());
                }
                testListener.test("");
                return null;
            }
        } catch (Exception exception) {
            testListener.test("");
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Like getTask but asks task/info for one task uuid. It sends no convert_aim and no
     * get_ads_null or get_ads_fail reports. On failure the listener gets the HTTP status code, or
     * -1 for an exception.
     */
    public static Task getTaskByUUid(ServicePrepareListener prepareListener, boolean showPrepareListener, Slot slot, String uuid) {
        // get_ads is reported before the request, whatever its outcome.
        report("get_ads", "", slot);
        String url = ApiClient.getBaseUrl() + "/a4/v2/task/info";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);

            JSONObject body = new JSONObject();
            body.put("os", 0);
            body.put("did", SNADS.did());
            body.put("appid", slot.appId);
            body.put("appsign", slot.appsign);
            body.put("ts", ts);
            body.put("token", token);
            body.put("slot_id", slot.slotId);
            body.put("slot_type", slot.slotType);
            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");
            body.put("task_uuid", uuid);
            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                Task returnMessage = AdUtils.fromJson(responseString, Task.class);
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response: " + responseString);
                }
                if (showPrepareListener) {
                    prepareListener.onDownloadPrepared(returnMessage);
                }
                return returnMessage;
            } else {
                response.close();
                if (showPrepareListener) {
                    prepareListener.onPrepareFailed(response.code());
                }
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response error: " + response.message());
                }
                return null;
            }
        } catch (Exception exception) {
            if (showPrepareListener) {
                prepareListener.onPrepareFailed(-1);
            }
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Blocking fetch of tasks for a slot. It returns the parsed Task, or null on an HTTP failure
     * or any exception. It reports get_ads before, get_ads_null for an empty list, and
     * get_ads_fail on failure, whether or not the listener is notified.
     */
    public static Task getTask(ServicePrepareListener prepareListener, boolean showPrepareListener, Slot slot) {
        report("get_ads", "", slot);
        String url = ApiClient.getBaseUrl() + "/a4/v2/task/";
        try {
            String ts = String.valueOf(System.currentTimeMillis());
            String token = ApiClient.sign(ts);

            JSONObject body = new JSONObject();
            body.put("os", 0);
            body.put("did", SNADS.did());
            body.put("appid", slot.appId);
            body.put("appsign", slot.appsign);
            body.put("ts", ts);
            body.put("token", token);
            body.put("slot_id", slot.slotId);
            body.put("slot_type", slot.slotType);
            JSONObject extra = new JSONObject();
            extra.put("convert_aim", slot.convertAim);
            body.put("extra", extra);
            body.put("a4_sdk_version", "2.2.40");
            body.put("a4_sdk_versioncode", "2240");
            Request request = new Request.Builder()
                    .url(url).post(RequestBody.create(ApiClient.jsonMediaType, body.toString().getBytes()))
                    .build();
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                Task returnMessage = AdUtils.fromJson(responseString, Task.class);
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response: " + responseString);
                }
                // Each link is checked so that a response missing data or the list only skips this
                // report; the Task is still returned.
                if (returnMessage != null && returnMessage.getData() != null && returnMessage.getData().getAd_list() != null && returnMessage.getData().getAd_list().size() == 0) {
                    report("get_ads_null", "", slot);
                }
                if (showPrepareListener) {
                    prepareListener.onDownloadPrepared(returnMessage);
                }
                return returnMessage;
            } else {
                response.close();
                report("get_ads_fail", "", slot);
                if (showPrepareListener) {
                    // code() still works after close because the status code is kept on the
                    // Response object, not read from the body.
                    prepareListener.onPrepareFailed(response.code());
                }
                if (SNADS.sDebug()) {
                    Log.d(TAG, "response error: " + response.message());
                }
                return null;
            }
        } catch (Exception exception) {
            // A null slot sends a report with empty slot fields, then the body building throws and
            // lands here.
            report("get_ads_fail", "", slot);
            if (showPrepareListener) {
                prepareListener.onPrepareFailed(-1);
            }
            if (SNADS.sDebug()) {
                exception.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Wraps the caller's PrepareListener. Successes with a non-empty ad list and all failures are
     * replayed on the main thread; an empty list is turned into onPrepareFailed(-1).
     */
    public class ServicePrepareListener implements SNADS.PrepareListener {

        public Context mContext;
        public SNADS.PrepareListener mPrepareListener;
        public Handler mMainHandler;
        public Slot mSlot;

        public ServicePrepareListener(Context context, SNADS.PrepareListener prepareListener, Slot prepareSlot) {
            mContext = context;
            // The main looper comes from the application context, so callbacks land on the UI
            // thread whatever thread creates the wrapper.
            mMainHandler = new Handler(context.getApplicationContext().getMainLooper());
            this.mPrepareListener = prepareListener;
            this.mSlot = prepareSlot;

        }

        @Override
        public void onDownloadPrepared(Task dataBean) {
            // For an empty list the failure is called directly on the calling thread, not posted;
            // the posted success below then filters the empty list out, so the caller gets only
            // the failure.
            if (dataBean != null && dataBean.getData() != null && dataBean.getData().getAd_list() != null && dataBean.getData().getAd_list().size() == 0) {
                mPrepareListener.onPrepareFailed(-1);
            }
            mMainHandler.post(() -> notifyDownloadPrepared(dataBean));
        }

        private void notifyDownloadPrepared(Task dataList) {
            // A null task or one without data passes neither check, so the caller gets neither
            // callback.
            if (dataList != null && dataList.getData() != null && dataList.getData().getAd_list() != null && dataList.getData().getAd_list().size() > 0) {
                mPrepareListener.onDownloadPrepared(dataList);
            }
        }

        @Override
        public void onPrepareFailed(int errCode) {
            mMainHandler.post(() -> notifyPrepareFailed(errCode));
        }

        private void notifyPrepareFailed(int errCode) {
            mPrepareListener.onPrepareFailed(errCode);
        }


    }

    /**
     * Static wrapper that replays task-status results, including null, on the main thread.
     */
    public static class CheckStatusListener implements SNADS.CheckTaskStatusListener {

        public Context mContext;
        public SNADS.CheckTaskStatusListener mCheckTaskStatusListener;
        public Handler mMainHandler;

        public CheckStatusListener(Context context, SNADS.CheckTaskStatusListener checkStatusListener) {
            mContext = context;
            this.mCheckTaskStatusListener = checkStatusListener;
            mMainHandler = new Handler(context.getApplicationContext().getMainLooper());
        }

        @Override
        public void onTaskStatus(ReportResponseBean status) {

            mMainHandler.post(() -> notifyTaskStatus(status));
        }

        private void notifyTaskStatus(ReportResponseBean status) {
            mCheckTaskStatusListener.onTaskStatus(status);
        }
    }

    /**
     * Wraps the caller's CheckListener: an empty result also sends an is_empty_null report with a
     * slot built from the SDK's app id and user id.
     */
    public class CheckListerer implements SNADS.CheckListener {

        public Context mContext;
        public SNADS.CheckListener mCheckListener;
        public Handler mMainHandler;

        public CheckListerer(Context context, SNADS.CheckListener checkListener) {
            mContext = context;
            this.mCheckListener = checkListener;
            mMainHandler = new Handler(context.getApplicationContext().getMainLooper());
        }

        @Override
        public void isEmpty(boolean empty) {
            if (empty) {
                // The report is queued from the calling thread before the result is posted to the
                // main thread.
                report("is_empty_null","",new Slot.Builder().slotId("").slotType("").appId(SNADS.appId()).appsign(SNADS.userId()).builder());

            }

            mMainHandler.post(() -> notifyEmpty(empty));
        }

        private void notifyEmpty(boolean empty) {
            mCheckListener.isEmpty(empty);
        }
    }


    /**
     * Static wrapper for download and open events: each event is replayed on the main thread.
     * Download failure and installation also send download_fail and install_finish reports from
     * the calling thread. onShow is ignored.
     */
    public static class ServiceDownloadListener implements SNADS.APPADListener {


        public Context mContext;
        public Handler mMainHandler;
        public SNADS.APPADListener mDownloadListener;

        public ServiceDownloadListener(Context context, SNADS.APPADListener APPADListener) {
            this.mContext = context;
            this.mMainHandler = new Handler(context.getApplicationContext().getMainLooper());
            this.mDownloadListener = APPADListener;
        }

        private void notifyInstalled(String pkgName, AppDownloadInfo info) {
            mDownloadListener.onInstalled(pkgName, info);
        }

        private void notifyDownloadActive(AppDownloadInfo appDownloadInfo) {
            mDownloadListener.onDownloadActive(appDownloadInfo);
        }

        private void notifyDownloadFailed(AppDownloadInfo appDownloadInfo) {
            mDownloadListener.onDownloadFailed(appDownloadInfo);
        }

        private void notifyDownloadFinished(AppDownloadInfo appDownloadInfo) {
            mDownloadListener.onDownloadFinished(appDownloadInfo);
        }

        private void notifyDownloadPaused(AppDownloadInfo appDownloadInfo) {
            mDownloadListener.onDownloadPaused(appDownloadInfo);
        }

        private void notifyOpenFail(AppDownloadInfo appDownloadInfo) {
            mDownloadListener.onOpenFail(appDownloadInfo);
        }

        private void notifyOpenStart(AppDownloadInfo appDownloadInfo) {
            mDownloadListener.onOpenStart(appDownloadInfo);
        }

        @Override
        public void onDownloadActive(AppDownloadInfo appDownloadInfo) {
            mMainHandler.post(() -> notifyDownloadActive(appDownloadInfo));
        }

        @Override
        public void onDownloadFailed(AppDownloadInfo appDownloadInfo) {
            mMainHandler.post(() -> notifyDownloadFailed(appDownloadInfo));
            //下载失败
            report("download_fail", appDownloadInfo);


        }

        @Override
        public void onDownloadFinished(AppDownloadInfo appDownloadInfo) {
            mMainHandler.post(() -> notifyDownloadFinished(appDownloadInfo));
        }

        @Override
        public void onDownloadPaused(AppDownloadInfo appDownloadInfo) {
            mMainHandler.post(() -> notifyDownloadPaused(appDownloadInfo));
        }

        @Override
        public void onInstalled(String pkgName, AppDownloadInfo appDownloadInfo) {
            // Posting first means the caller's onInstalled is queued before the install_finish
            // report is queued.
            mMainHandler.post(() -> notifyInstalled(pkgName, appDownloadInfo));

            report("install_finish", appDownloadInfo);

        }

        @Override
        public void onOpenFail(AppDownloadInfo appDownloadInfo) {
            mMainHandler.post(() -> notifyOpenFail(appDownloadInfo));
        }

        @Override
        public void onOpenStart(AppDownloadInfo appDownloadInfo) {
            mMainHandler.post(() -> notifyOpenStart(appDownloadInfo));
        }

        @Override
        public void onShow(AppDownloadInfo appDownloadInfo) {
        }


        @Override
        public void onReward(AppDownloadInfo appDownloadInfo) {
            // Runs handleReward on the main thread, because it shows a Toast.
            mMainHandler.post(() -> handleReward(appDownloadInfo));

        }

        private void handleReward(AppDownloadInfo appDownloadInfo) {
            // handleReward is already on the main thread, so posting again queues the caller's
            // onReward behind the Toast call that follows.
            mMainHandler.post(() -> notifyReward(appDownloadInfo));
            // The Toast is shown only when the task carries a non-empty reward tip.
            if (!(TextUtils.isEmpty(appDownloadInfo.getTips().getReward_tip()))) {
                Toast.makeText(mContext, appDownloadInfo.getTips().getReward_tip(), Toast.LENGTH_LONG).show();
            }
        }

        private void notifyReward(AppDownloadInfo appDownloadInfo) {

            mDownloadListener.onReward(appDownloadInfo);
        }
    }

    /**
     * Replays the test task uuid, or an empty string on failure, on the main thread.
     */
    public class TestListener implements SNADS.TestListener {
        public Context mContext;
        public SNADS.TestListener mTestListener;
        public Handler mMainHandler;

        public TestListener(Context context, SNADS.TestListener testListener) {
            this.mContext = context;
            this.mTestListener = testListener;
            mMainHandler = new Handler(context.getApplicationContext().getMainLooper());
        }

        @Override
        public void test(String data) {
            mMainHandler.post(() -> notifyTest(data));
        }

        private void notifyTest(String data) {
            mTestListener.test(data);

        }


    }


}
