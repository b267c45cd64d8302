package com.midevio.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import app.ads.dialog.DialogManager;
import app.ads.download.DownloadManager;
import app.ads.net.ApiClient;

import com.google.gson.Gson;
import com.midevio.ads.db.A4DataBase;
import com.midevio.ads.download.DownloadService;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.task.Slot;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A task server on this machine (MockWebServer) that answers each path from a list of answers,
 * records every request, and serves one APK with Range support; and the SDK started against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    public static final String APP_ID = "app-1";
    public static final String APP_SIGN = "sign-1";
    public static final String DEVICE_ID = "device-1";

    protected final MockWebServer server = new MockWebServer();
    protected final Map<String, List<MockResponse>> answers = new ConcurrentHashMap<>();
    protected final List<String[]> requests = new CopyOnWriteArrayList<>();
    protected byte[] apk = new byte[3000];
    /**
     * Serves the APK at 20 KB a second, so that a download is still running when the test acts.
     */
    protected boolean slowApk;
    protected Application app;
    private DownloadService service;

    @Before
    public void startServer() throws Exception {
        SNAdsTask.sInstance = null;
        A4DataBase.instance = null;
        DownloadManager.instance = null;
        SNADS.isStop = false;
        DialogManager.instance = null;
        // Each test has its own storage folder, while FileProvider keeps the first one it saw.
        Field fileProviderCache = FileProvider.class.getDeclaredField("sCache");
        fileProviderCache.setAccessible(true);
        ((Map<?, ?>) fileProviderCache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requests.add(new String[]{path, request.getBody().readUtf8(), String.valueOf(request.getHeader("RANGE"))});
                if (path.startsWith("/files/")) {
                    return serveApk(request.getHeader("RANGE"));
                }
                List<MockResponse> list = answers.get(path);
                if (list == null) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{}}");
                }
                return list.size() > 1 ? list.remove(0) : list.get(0);
            }
        });
        server.start();
        ApiClient.baseUrl = server.url("").toString().replaceAll("/$", "");
    }

    @After
    public void stopServer() throws Exception {
        // The database is left open: closing it while init's background reconciliation is still
        // opening it deadlocks Room (close waits for the open's lock, the open for close's).
        server.shutdown();
        // beginInstall schedules an install retry 30 s later; it must not fire into a later test.
        if (service != null && service.executor != null) {
            service.executor.shutdownNow();
        }
    }

    private MockResponse serveApk(String range) {
        long start = range == null ? 0 : Long.parseLong(range.replaceAll("\\D*(\\d+)-.*", "$1"));
        MockResponse response = new MockResponse().setBody(new Buffer().write(apk, (int) start, apk.length - (int) start));
        if (slowApk) {
            response.throttleBody(2048, 100, TimeUnit.MILLISECONDS);
        }
        return start == 0 ? response : response.setResponseCode(206)
                .setHeader("Content-Range", "bytes " + start + "-" + (apk.length - 1) + "/" + apk.length);
    }

    /**
     * The answers of a path, in order; the last one repeats.
     */
    protected void answer(String path, MockResponse... responses) {
        answers.put(path, new CopyOnWriteArrayList<>(responses));
    }

    protected static MockResponse json(String data) {
        return new MockResponse().setBody("{\"code\":0,\"data\":" + data + "}");
    }

    protected void init() {
        SNADS.init(app, APP_ID, APP_SIGN, true);
    }

    /**
     * The JSON bodies posted to a path.
     */
    protected List<JSONObject> posts(String path) {
        List<JSONObject> bodies = new ArrayList<>();
        for (String[] request : requests) {
            if (request[0].equals(path)) {
                try {
                    bodies.add(new JSONObject(request[1]));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return bodies;
    }

    private JSONObject find(String action) {
        for (JSONObject body : posts("/a4/v2/task/status")) {
            if (action.equals(body.optString("action"))) {
                return body;
            }
        }
        return null;
    }

    /**
     * The status report of that action, waiting for it.
     */
    protected JSONObject report(String action) {
        waitUntil(() -> find(action) != null);
        return find(action);
    }

    protected boolean reported(String action) {
        return find(action) != null;
    }

    /**
     * How many reward-poll reports (host_app_foreground or host_app_background) were sent.
     */
    protected long polls() {
        return posts("/a4/v2/task/status").stream().filter(body -> body.optString("action").startsWith("host_app_")).count();
    }

    /**
     * Runs the main looper until the condition holds (background threads post to it).
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * One task as the server sends it; extra fields replace the defaults.
     */
    protected AppDownloadInfo task(String extraFields) {
        try {
            JSONObject task = new JSONObject("{\"task_uuid\":\"task-1\",\"req_id\":\"req-1\",\"app_name\":\"Demo\","
                    + "\"package_name\":\"com.demo.app\",\"package_size\":\"" + apk.length + "\",\"icon\":\"\","
                    + "\"download_url\":\"" + server.url("/files/demo.apk") + "\",\"download_type\":1,\"money\":\"1.5\","
                    + "\"unit\":\"元\",\"step\":\"\",\"creative\":{\"creative_id\":\"4\",\"slot_id\":\"slot-9\","
                    + "\"slot_type\":\"pop\",\"landingpage_type\":\"2\"},\"extra\":{\"task_type\":\"download\","
                    + "\"convert_aim\":\"open\",\"deeplink_support\":0},\"tips\":{\"reward_tip\":\"reward!\","
                    + "\"download_finish_tip\":\"downloaded\",\"task_open_start_tip\":\"stay\","
                    + "\"task_first_interrupt_tip\":\"again\",\"task_interrupt_tip\":\"go on\"}}");
            JSONObject extra = new JSONObject("{" + extraFields + "}");
            for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                task.put(key, extra.get(key));
            }
            return new Gson().fromJson(task.toString(), AppDownloadInfo.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The task of pop-up creative n: odd ones download directly, even ones go to the market.
     */
    protected AppDownloadInfo popTask(int pop, String creativeId) {
        return task("\"task_uuid\":\"pop-" + pop + "\",\"download_type\":" + (pop % 2 == 1 ? 1 : 2)
                + ",\"creative\":{\"creative_id\":\"" + creativeId + "\",\"slot_id\":\"slot-9\",\"slot_type\":\"pop\"}");
    }

    protected Slot slot() {
        return new Slot.Builder().appId(APP_ID).appsign(APP_SIGN).slotId("slot-9").slotType("pop").builder();
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * What the platform does for a bound service: bindService reaches DownloadService's binder.
     */
    protected DownloadService bindableService() {
        service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        return service;
    }
}
