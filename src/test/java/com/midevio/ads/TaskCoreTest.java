/*
 * Drives SNADS.init and SNAdsTask against the scripted server of SdkTestBase. Each test queues
 * answers per path with answer(), calls the SDK, then waits for callbacks or posted bodies.
 * Outcomes are checked in two ways: through the JSON posted to each path, and through the values
 * the listeners collect in results. Tests read or reset SNAdsTask's counters and futures directly
 * to shorten retry budgets and to check that a loop has ended.
 */
package com.midevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Looper;

import app.ads.net.ApiClient;
import app.ads.net.db.DownloadRepository;
import app.ads.net.db.dao.InstallInfoDao_Impl;
import app.ads.net.db.entity.InstallInfo;

import com.midevio.ads.db.A4DataBase;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.task.Task;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ConnectionPool;
import okhttp3.mockwebserver.MockResponse;

/**
 * Init, fetching and polling tasks, the remaining-tasks check, the test task and status reports.
 */
public class TaskCoreTest extends SdkTestBase {

    /**
     * Holds mixed types in arrival order: a Task or an Integer error code from the prepare
     * listener, a Boolean from checkEmpty, or a String from testTaskUUid. Tests wait on its size
     * to know a callback arrived.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Starts true and is ANDed on every onDownloadPrepared, so a single call off the main looper
     * turns it false for good.
     */
    private boolean onMainThread = true;

    private SNADS.PrepareListener prepareListener() {
        return new SNADS.PrepareListener() {
            @Override
            public void onDownloadPrepared(Task task) {
                onMainThread &= Looper.myLooper() == Looper.getMainLooper();
                results.add(task);
            }

            @Override
            public void onPrepareFailed(int errCode) {
                results.add(errCode);
            }
        };
    }

    /**
     * Inserts an install record straight through the Room DAO, with createTime backdated by
     * ageMillis, so init's reconciliation can be tested against records of a chosen age. The
     * install_finish check below expects landingpage_type "2", the endcardId given here.
     */
    private void record(String pkg, String uuid, long ageMillis) {
        InstallInfo info = new InstallInfo();
        info.taskUuid = uuid;
        info.pkgname = pkg;
        info.createTime = System.currentTimeMillis() - ageMillis;
        info.reqId = "req-" + uuid;
        info.slotId = "slot-9";
        info.slotType = "pop";
        info.createId = "4";
        info.endcardId = "2";
        ((InstallInfoDao_Impl) new DownloadRepository(app).installInfoDao).insertionAdapter.insertAndReturnId(info);
    }

    /**
     * Reads the table directly and sorts by package name, so comparing with a list does not depend
     * on insertion order.
     */
    private List<String> storedPackages() {
        List<String> packages = new ArrayList<>();
        try (Cursor cursor = A4DataBase.getInstance(app).query("SELECT pkgname FROM install_info ORDER BY pkgname", null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        return packages;
    }

    /**
     * com.installed (one day old) has its package present, so it is reported and removed. com.old
     * (7 days plus 1 s) and com.young (6 days) are not installed. Only com.young is expected to
     * remain.
     */
    @Test
    public void initRegistersTheDeviceAndReconcilesInstallRecords() throws Exception {
        long day = 86400000L;
        record("com.installed", "t-installed", day);
        record("com.old", "t-old", 7 * day + 1000);
        record("com.young", "t-young", 6 * day);
        install("com.installed");

        init();

        // Both the init post and the shrinking of the table happen off the test thread, so the
        // test waits for both before it reads either.
        waitUntil(() -> posts("/a4/v2/user/init").size() == 1 && storedPackages().size() == 1);
        JSONObject body = posts("/a4/v2/user/init").get(0);
        assertEquals(APP_ID, body.getString("appid"));
        assertEquals(DEVICE_ID, body.getString("did"));
        // The token is recomputed from the posted ts with ApiClient.sign rather than hardcoded,
        // because ts changes on every run.
        assertEquals(ApiClient.sign(body.getString("ts")), body.getString("token"));
        JSONObject installFinish = report("install_finish");
        assertEquals("t-installed", installFinish.getString("task_uuid"));
        assertEquals("2", installFinish.getJSONObject("creative").getString("landingpage_type"));
        assertEquals(List.of("com.young"), storedPackages());
    }

    @Test
    public void prepareDownloadAnswersOnTheMainThreadAndTurnsEmptyListsAndErrorsIntoFailures() throws Exception {
        init();
        // The three answers are used in order: one task, then an empty list, then HTTP 503. Each
        // prepareDownload below consumes one of them.
        answer("/a4/v2/task/", json("{\"ad_list\":[" + new com.google.gson.Gson().toJson(task("")) + "]}"),
                json("{\"ad_list\":[]}"), new MockResponse().setResponseCode(503));

        SNAdsTask.getInstance().prepareDownload(app, slot(), prepareListener());
        waitUntil(() -> results.size() == 1);
        Task task = (Task) results.get(0);
        assertEquals("task-1", task.getData().getAd_list().get(0).getTask_uuid());
        assertTrue(onMainThread);
        assertEquals("slot-9", posts("/a4/v2/task/").get(0).getString("slot_id"));

        SNAdsTask.getInstance().prepareDownload(app, slot(), prepareListener());
        waitUntil(() -> results.size() == 2);
        // An empty ad_list gives -1 with a get_ads_null report. A failed request gives its HTTP
        // status (503) with a get_ads_fail report.
        assertEquals(-1, results.get(1));
        assertNotNull(report("get_ads_null"));

        SNAdsTask.getInstance().prepareDownload(app, slot(), prepareListener());
        waitUntil(() -> results.size() == 3);
        assertEquals(503, results.get(2));
        assertNotNull(report("get_ads_fail"));
    }

    @Test
    public void periodicFetchDropsTasksByTheDeeplinkRulesAndFailsAfterThreeTries() throws Exception {
        init();
        install("com.installed");
        // deeplink_support 1 on an installed package and 2 on a missing package should each make
        // the task be skipped and reported, and the third answer is empty. None of the three tries
        // yields a task, so the listener gets a single -1.
        String installedDenyingDeeplink = new com.google.gson.Gson().toJson(task("\"task_uuid\":\"t-deny\",\"package_name\":\"com.installed\",\"extra\":{\"deeplink_support\":1}"));
        String missingOnlyDeeplink = new com.google.gson.Gson().toJson(task("\"task_uuid\":\"t-only\",\"package_name\":\"com.missing\",\"extra\":{\"deeplink_support\":2}"));
        answer("/a4/v2/task/", json("{\"ad_list\":[" + installedDenyingDeeplink + "]}"),
                json("{\"ad_list\":[" + missingOnlyDeeplink + "]}"), json("{\"ad_list\":[]}"));

        SNAdsTask.getInstance().prepareDownloadPopPeriod(app, slot(), prepareListener());

        waitUntil(() -> results.contains(-1));
        assertEquals(3, posts("/a4/v2/task/").size());
        assertEquals(1, results.size());
        assertEquals("t-deny", report("ignore_on_deny_deeplink").getString("task_uuid"));
        assertEquals("t-only", report("ignore_on_only_deeplink").getString("task_uuid"));
        assertNull(SNAdsTask.getInstance().popFuture);
        assertEquals(2, SNAdsTask.getInstance().popCount);

        // An answer without data counts as empty too.
        answer("/a4/v2/task/", new MockResponse().setBody("{\"code\":0}"));
        SNAdsTask.getInstance().rewardCount = 0;
        SNAdsTask.getInstance().prepareRewardDownloadPeriod(app, slot(), prepareListener());
        waitUntil(() -> results.size() == 2);
        assertEquals(-1, results.get(1));
    }

    @Test
    public void checkEmptyAnswersTheServerAndEmptyOnFailure() throws Exception {
        init();
        // is_empty false is passed through as-is, while an HTTP 500 is answered as true (empty)
        // and reported as is_empty_null.
        answer("/a4/v2/user/task", json("{\"is_empty\":false}"), new MockResponse().setResponseCode(500));
        SNAdsTask.getInstance().checkEmpty(app, results::add);
        waitUntil(() -> results.size() == 1);
        SNAdsTask.getInstance().checkEmpty(app, results::add);
        waitUntil(() -> results.size() == 2);

        assertEquals(List.of(false, true), results);
        assertNotNull(report("is_empty_null"));
    }

    @Test
    public void testTaskHandsBackTheServersUuidOrNothing() throws Exception {
        init();
        // The first call gets the server's uuid. The failed second call hands back an empty string
        // rather than null or an error.
        answer("/a4/v1/task/add_test", json("{\"task_uuid\":\"test-42\"}"), new MockResponse().setResponseCode(500));
        SNAdsTask.getInstance().testTaskUUid(app, slot(), DEVICE_ID, results::add);
        waitUntil(() -> results.size() == 1);
        SNAdsTask.getInstance().testTaskUUid(app, slot(), DEVICE_ID, results::add);
        waitUntil(() -> results.size() == 2);

        assertEquals(List.of("test-42", ""), results);
        assertEquals("slot-9", posts("/a4/v1/task/add_test").get(0).getString("slot_id"));
    }

    @Test
    public void reportsCarryTheTasksFieldsOrEmptySlotFields() throws Exception {
        ApiClient.client = null;
        init();
        SNAdsTask.report("click", task(""));
        // With empty slot fields and no task, the report still carries appid but has empty
        // slot_id, creative.slot_id and appsign.
        SNAdsTask.report("get_ads", "", null);

        JSONObject click = report("click");
        assertEquals("task-1", click.getString("task_uuid"));
        assertEquals("req-1", click.getString("req_id"));
        assertEquals("slot-9", click.getString("slot_id"));
        assertEquals("4", click.getJSONObject("creative").getString("creative_id"));
        assertEquals("2", click.getJSONObject("creative").getString("landingpage_type"));
        assertEquals("download", click.getJSONObject("extra").getString("task_type"));
        assertEquals("open", click.getJSONObject("extra").getString("convert_aim"));
        assertEquals(0, click.getJSONObject("extra").getInt("deeplink_support"));

        JSONObject getAds = report("get_ads");
        assertEquals("", getAds.getString("slot_id"));
        assertEquals("", getAds.getJSONObject("creative").getString("slot_id"));
        assertEquals(APP_ID, getAds.getString("appid"));
        assertEquals("", getAds.getString("appsign"));
        // Each answer is closed, so its connection goes back to the pool.
        ConnectionPool pool = ApiClient.getClient().connectionPool();
        // Waits until at least one connection exists and every one is idle. A response body left
        // open would keep its connection busy, and the wait would fail after 15 s.
        waitUntil(() -> pool.connectionCount() > 0 && pool.idleConnectionCount() == pool.connectionCount());
    }

    @Test
    public void rewardPollSpendsItsBudgetOnNullAndNonRewardAnswersThenFails() throws Exception {
        init();
        // Waiting for init's sdk_setting post first keeps that post from consuming the status
        // answers scripted on the next line.
        report("sdk_setting");
        // The first poll gets a 500, treated as no answer, and the second gets open_app_start,
        // which is not a reward. With a budget of 1, these two polls end the loop with onOpenFail.
        answer("/a4/v2/task/status", new MockResponse().setResponseCode(500), json("{\"task_status\":\"open_app_start\"}"));
        SNAdsTask task = SNAdsTask.getInstance();
        task.checkSucessCount = 1;
        RecordingAdListener listener = new RecordingAdListener();

        task.checkTaskSuccessPeriod(app, task(""), listener);

        waitUntil(() -> listener.events.contains("onOpenFail"));
        assertEquals(2, polls());
        assertEquals(List.of("onOpenFail"), listener.events);
        assertNull(task.checkSuccessFuture);
        // After it ends, the future is cleared and the count is back at 60.
        assertEquals(60, task.checkSucessCount);

        // Failed answers alone also end in onOpenFail.
        answer("/a4/v2/task/status", new MockResponse().setResponseCode(500));
        task.checkSucessCount = 1;
        RecordingAdListener failing = new RecordingAdListener();
        task.checkTaskSuccessPeriod(app, task(""), failing);
        waitUntil(() -> failing.events.contains("onOpenFail"));
        // With only failures scripted, two more polls run, for four in all, before onOpenFail.
        assertEquals(4, polls());
    }

    @Test
    public void signIsTheMd5OfDeviceAppAndTimestampPastTheFifthCharacter() {
        init();
        // Pins the digest for a fixed timestamp with the ids of SdkTestBase, so any change to the
        // signed inputs or the hash breaks this test.
        assertEquals("1b37d331fab28b620b15541d317b4cdd", ApiClient.sign("1700000000000"));
    }
}
