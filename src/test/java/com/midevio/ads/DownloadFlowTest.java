/*
 * Drives the SDK's download and install flow end to end. Tasks are started through SNADS and the
 * APK is fetched from the test server. The finished file goes to the installer as an ACTION_VIEW
 * intent, and an ACTION_PACKAGE_ADDED broadcast moves the task on to opening the app and polling
 * for the reward. Checks read the listener's event list, the recorded requests and reports, the
 * install_info table and the activities the app started. Work runs on background threads, so each
 * test waits for an observed result with waitUntil; only the delayed steps after an install need
 * the main looper clock moved on.
 */
package com.midevio.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import app.ads.download.DownloadManager;

import com.midevio.ads.download.DownloadService;
import com.midevio.ads.helper.OpenAppActivity;
import com.midevio.ads.task.SNAdsTask;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;

/**
 * The direct download flow, the market flow, stopping a task, and the download rules under them.
 */
public class DownloadFlowTest extends SdkTestBase {

    /**
     * Removes and returns the oldest intent started from the application, so successive calls walk
     * the starts in order; null once none are left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes the first length bytes of the test APK to exactly the file the download manager uses
     * for info, as an interrupted download would leave it.
     */
    private File partialFile(AppDownloadInfo info, int length) throws Exception {
        File file = DownloadManager.getInstance(app).getDownloadFile(info);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Arrays.copyOf(apk, length));
        }
        return file;
    }

    @Test
    public void directDownloadResumesInstallsOpensAndEndsInReward() throws Exception {
        init();
        DownloadService service = bindableService();
        // The status endpoint answers reward_at, so the reward poll that follows opening the app
        // ends in onReward.
        answer("/a4/v2/task/status", json("{\"task_status\":\"reward_at\"}"));
        AppDownloadInfo info = task("");
        // With 1000 bytes already on disk, the file request must carry bytes=1000-, and appending
        // the rest must give a file equal byte for byte to the APK.
        File file = partialFile(info, 1000);
        RecordingAdListener listener = new RecordingAdListener();

        SNADS.downloadApp(app, info, listener);

        waitUntil(() -> listener.events.contains("onDownloadFinished"));
        assertEquals(Arrays.asList("onDownloadActive", "onDownloadFinished"), listener.events);
        // In each recorded request r[0] is the path and r[2] the Range header; this reads the
        // first file request.
        assertEquals("bytes=1000-", requests.stream().filter(r -> r[0].startsWith("/files/")).findFirst().get()[2]);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The total is the whole APK length, not the part left after the 1000-byte offset, both on
        // the task and in the converted task data.
        assertEquals(apk.length, info.getTotalBytes());
        assertEquals(apk.length, SNAdsTask.getInstance().covertData(info).totalBytes);
        // The install record is written in the background; one row exists for the package while
        // its install is pending.
        waitUntil(() -> A4DbQuery.count(app, "com.demo.app") == 1);
        assertEquals("task-1", report("install_start").getString("task_uuid"));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith(file.getName()));

        install("com.demo.app");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.app")));
        // Moves the main looper clock on 300 ms so the delayed steps after the install broadcast
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> listener.events.contains("onReward"));

        assertEquals(Arrays.asList("onDownloadActive", "onDownloadFinished", "onInstalled:com.demo.app", "onOpenStart", "onReward"), listener.events);
        Intent open = nextStarted();
        assertEquals(OpenAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.demo.app", open.getStringExtra("packageName"));
        assertEquals("task-1", report("open_app_start").getString("task_uuid"));
        assertEquals("task-1", report("reward_notice").getString("task_uuid"));
        // After the reward, both the install record and the downloaded APK are removed.
        assertEquals(0, A4DbQuery.count(app, "com.demo.app"));
        assertFalse(file.exists());
        service.onDestroy();
    }

    @Test
    public void anApkOfTheTasksPackageInTheDownloadFolderIsInstalledWithoutADownload() throws Exception {
        init();
        bindableService();
        // The APK is placed in the same Download folder that FileResolver scans.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        File reader = new File(folder, "reader.apk");
        Files.copy(Paths.get("stubs/taskserver/files/demo-reader.apk"), reader.toPath());

        RecordingAdListener other = new RecordingAdListener();
        // A task for a different package still downloads normally, with one file request. Its
        // install intent is popped so the next check sees only the second task's intent.
        SNADS.downloadApp(app, task(""), other);
        waitUntil(() -> other.events.contains("onDownloadFinished"));
        assertEquals(1, requests.stream().filter(r -> r[0].startsWith("/files/")).count());
        nextStarted();

        RecordingAdListener listener = new RecordingAdListener();
        // This task's package matches reader.apk, so the existing file is offered for install with
        // no new file request and no download callback at all.
        SNADS.downloadApp(app, task("\"task_uuid\":\"task-2\",\"package_name\":\"com.example.demoreader\""), listener);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().toString().endsWith("/reader.apk"));
        assertEquals(1, requests.stream().filter(r -> r[0].startsWith("/files/")).count());
        assertEquals(Arrays.asList(), listener.events);
    }

    @Test
    public void marketTaskOpensTheStoreOrTheInstalledApp() throws Exception {
        init();
        bindableService();
        answer("/a4/v2/task/status", json("{\"task_status\":\"reward_at\"}"));
        RecordingAdListener listener = new RecordingAdListener();

        // download_type 2 makes this a market task; with the app not installed it opens the market
        // details page for the package.
        SNADS.marketStartTask(app, task("\"download_type\":2"), listener);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.demo.app", store.getDataString());

        install("com.demo.app");
        // Once the package is installed, the same market task opens it through OpenAppActivity and
        // goes on to the reward.
        SNADS.marketStartTask(app, task("\"download_type\":2"), listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> listener.events.contains("onReward"));
        assertEquals(OpenAppActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void stopTaskCancelsTheDownloadAndEndsTheRewardPoll() throws Exception {
        init();
        bindableService();
        // A 200000-byte APK with slowApk set, and a matching package_size, so the download is
        // still active when stopTask runs.
        apk = new byte[200000];
        slowApk = true;
        AppDownloadInfo info = task("\"package_size\":\"200000\"");
        RecordingAdListener listener = new RecordingAdListener();
        SNADS.downloadApp(app, info, listener);
        waitUntil(() -> listener.events.contains("onDownloadActive"));
        SNAdsTask task = SNAdsTask.getInstance();
        // Starts the periodic reward poll for the same task with a separate listener; the wait for
        // a host app report shows the poll is running before the stop.
        task.checkTaskSuccessPeriod(app, info, new RecordingAdListener());
        waitUntil(() -> reported("host_app_background") || reported("host_app_foreground"));

        SNADS.stopTask(info);

        waitUntil(() -> listener.events.contains("onDownloadFailed"));
        assertNotNull(report("download_cancel"));
        assertFalse(listener.events.contains("onDownloadFinished"));
        // stopTask must also end the poll: checkSuccessFuture is cleared, and no new polls are
        // counted over the next 3.5 seconds.
        waitUntil(() -> task.checkSuccessFuture == null);
        long polls = polls();
        Thread.sleep(3500);
        assertEquals(polls, polls());
    }

    @Test
    public void downloadFailureReportsTheExceptionAndFailsTheTask() throws Exception {
        init();
        bindableService();
        // A download URL the test expects to fail to connect; the reported exception text must
        // include the host.
        AppDownloadInfo info = task("\"download_url\":\"http://127.0.0.1:9/files/demo.apk\"");
        RecordingAdListener listener = new RecordingAdListener();

        SNADS.downloadApp(app, info, listener);

        waitUntil(() -> listener.events.contains("onDownloadFailed"));
        // A failed download leaves its status at -1 and gives only onDownloadFailed, with no
        // active callback first.
        assertEquals(-1, info.getDownLoadStatus());
        assertEquals(Arrays.asList("onDownloadFailed"), listener.events);
        assertTrue(report("exception").getString("exception").contains("127.0.0.1"));
        assertEquals("task-1", report("download_fail").getString("task_uuid"));

        // An error answer is not saved as the APK, and a file that cannot be created fails too.
        answer("/missing.apk", new MockResponse().setResponseCode(404).setBody("not found"));
        RecordingAdListener missing = new RecordingAdListener();
        // A 404 answer must not be saved as the APK.
        SNADS.downloadApp(app, task("\"task_uuid\":\"task-404\",\"download_url\":\"" + server.url("/missing.apk") + "\""), missing);
        RecordingAdListener unwritable = new RecordingAdListener();
        // The file name is built from app_name, as the last test shows, so a slash in it gives a
        // file that cannot be created.
        SNADS.downloadApp(app, task("\"task_uuid\":\"task-dir\",\"app_name\":\"Demo/Reader\""), unwritable);
        waitUntil(() -> missing.events.contains("onDownloadFailed") && unwritable.events.contains("onDownloadFailed"));
        assertEquals(Arrays.asList("onDownloadFailed"), missing.events);
        assertEquals(Arrays.asList("onDownloadFailed"), unwritable.events);
        // None of the three failures may report download_finish or start an install.
        assertFalse(reported("download_finish"));
        assertNull(nextStarted());
    }

    @Test
    public void twoDownloadsAwaitingInstallEachSeeTheirOwnInstall() throws Exception {
        init();
        bindableService();
        RecordingAdListener first = new RecordingAdListener();
        SNADS.downloadApp(app, task(""), first);
        waitUntil(() -> first.events.contains("onDownloadFinished"));
        RecordingAdListener second = new RecordingAdListener();
        // The second task differs in uuid, name and package, so the two downloads use different
        // files and records.
        SNADS.downloadApp(app, task("\"task_uuid\":\"task-2\",\"app_name\":\"Two\",\"package_name\":\"com.demo.two\""), second);
        waitUntil(() -> second.events.contains("onDownloadFinished"));

        // The installs arrive in the reverse order of the downloads, so each listener must be
        // matched by package name, not by order.
        for (String packageName : new String[]{"com.demo.two", "com.demo.app"}) {
            install(packageName);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        }
        waitUntil(() -> first.events.contains("onInstalled:com.demo.app") && second.events.contains("onInstalled:com.demo.two"));
    }

    @Test
    public void aPartialFileLargerThanThePackageRestartsFromZero() throws Exception {
        init();
        bindableService();
        AppDownloadInfo info = task("");
        // Registers the task with the manager by its uuid, as a started download would be, before
        // its file is written.
        DownloadManager.getInstance(app).downloadInfos.put(info.getTask_uuid(), info);
        // A full-length file plus one extra byte: the stored length exceeds the package, so the
        // offset is not trusted, the request asks for bytes=0- and the file is overwritten rather
        // than appended to.
        File file = partialFile(info, apk.length);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(1);
        }
        RecordingAdListener listener = new RecordingAdListener();

        SNADS.downloadApp(app, info, listener);

        waitUntil(() -> listener.events.contains("onDownloadFinished"));
        assertEquals("bytes=0-", requests.stream().filter(r -> r[0].startsWith("/files/")).findFirst().get()[2]);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadFilesStayInsideTheDownloadFolderAndAreDeletedOnlyForTheirTask() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(app);
        AppDownloadInfo info = task("");
        // The file name is app_name, an underscore, the hashCode of the download URL and .apk, for
        // example Demo_ followed by that number.
        assertEquals("Demo_" + info.getDownload_url().hashCode() + ".apk", manager.getFileName(info));
        AppDownloadInfo escaping = task("\"app_name\":\"../../escape\"");
        // A name that climbs out of the folder gets no file at all, and its downloaded length
        // reads 0.
        assertNull(manager.getDownloadFile(escaping));
        assertEquals(0, manager.getDownloadedLength(escaping));

        manager.downloadInfos.put(info.getTask_uuid(), info);
        File file = partialFile(info, 10);
        // deleteApk removes the file only when both the package name and the task uuid match the
        // registered task; a mismatch in either leaves it in place.
        manager.deleteApk("com.other.app", "task-1");
        manager.deleteApk("com.demo.app", "task-2");
        assertTrue(file.exists());
        manager.deleteApk("com.demo.app", "task-1");
        assertFalse(file.exists());
    }
}
