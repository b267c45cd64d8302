/*
 * Finds an APK in the external storage Download folder whose archive declares a given package
 * name, and reports either its path or a failure. resolve hands the scan to ApiClient.executor, so
 * parsing archives with the package manager happens off the calling thread. It then posts the
 * outcome through a main-looper Handler, so either callback runs on the main thread.
 */
package sdk.core.util.file;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.ads.net.ApiClient;

import java.io.File;

/**
 * Looks in the download folder (the one DownloadManager writes to) for an already downloaded APK
 * of a package. The search runs on ApiClient.executor and the answer comes on the main thread.
 */
public class FileResolver {

    public interface ResolveCallback {
        void onResolved(String apkFilePath);

        void onFailed();
    }

    public static void resolve(Context context, String packageName, ResolveCallback callback) {
        // Created before the hop to the executor and bound to the main looper, so the callbacks
        // land on the main thread even when resolve is called from a worker thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ApiClient.executor.execute(() -> {
            String path = find(context, packageName);
            mainHandler.post(() -> {
                if (path != null) {
                    callback.onResolved(path);
                } else {
                    callback.onFailed();
                }
            });
        });
    }

    /**
     * Returns the absolute path of the first .apk file, in listFiles order, whose parsed package
     * name equals packageName. Returns null when the folder is missing or unreadable, or when
     * nothing matches.
     */
    private static String find(Context context, String packageName) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        // listFiles gives null rather than an empty array when the path is not a readable
        // directory.
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (!file.getName().endsWith(".apk")) {
                continue;
            }
            // A file that cannot be parsed as an APK gives null here and is skipped, so one broken
            // file does not end the search.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null && packageName.equals(info.packageName)) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
