/*
 * Process-wide holder for download state, created lazily through getInstance with double-checked
 * locking. It keeps maps from task uuid to download info and to the in-flight OkHttp Call. It
 * builds each APK file name from the app name and a URL hash and resolves it under the external
 * Download directory, refusing names that escape it. The same resolution is used to create the
 * file for writing, to measure what is already downloaded, and to delete the APK for a matching
 * package.
 */
package app.ads.download;

import android.content.Context;
import android.os.Environment;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.task.SNAdsTask;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class DownloadManager {


    /**
     * volatile, so a thread that sees a non-null instance also sees it fully constructed; the
     * unsynchronized first check in getInstance relies on this.
     */
    public static volatile DownloadManager instance;
    public ConcurrentHashMap<String, AppDownloadInfo> downloadInfos = new ConcurrentHashMap<>();
    /**
     * Keyed by task uuid; cancel removes the entry whether or not a Call was present.
     */
    public ConcurrentHashMap<String, Call> calls = new ConcurrentHashMap<>();

    public DownloadManager(final Context context) {
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Returns null instead of throwing when the directory or file cannot be prepared.
     * DownloadCallback turns that null into an IOException naming the file.
     */
    public final File getDownloadFile(AppDownloadInfo downloadInfo) {
        File file = null;
        synchronized (this) {
            try {
                String dirName;
                synchronized (this) {
                    File downloadDirFile = new File(Environment.getExternalStorageDirectory(), "Download");
                    if (!downloadDirFile.mkdirs()) {
                        downloadDirFile.createNewFile();
                    }
                    dirName = downloadDirFile.getAbsolutePath();
                }
                file = resolveInDir(dirName, getFileName(downloadInfo));
                if (!file.exists())
                    file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file;
        }
    }

    private static File resolveInDir(String dirName, String fileName) throws IOException {
        File file = new File(dirName, fileName);
        String dirPath = new File(dirName).getCanonicalPath();
        // Comparing canonical paths with a trailing separator rejects names containing ".." and
        // names that resolve to the directory itself. It also stops a sibling such as "Download2"
        // from matching the "Download" prefix.
        if (!file.getCanonicalPath().startsWith(dirPath + File.separator)) {
            throw new IOException("File name resolves outside download directory: " + fileName);
        }
        return file;
    }

    public final synchronized String getFileName(AppDownloadInfo downloadInfo) {
        // String.hashCode can be negative, giving names like "App_-12345.apk". The same app name
        // and URL always give the same file, so an existing partial file is found again.
        return downloadInfo.getApp_name() + "_" + downloadInfo.getDownload_url().hashCode() + ".apk";
    }

    /**
     * Returns 0 both when the file is absent and on any IOException, so a failure looks like a
     * fresh start.
     */
    public long getDownloadedLength(AppDownloadInfo downloadInfo) {
        synchronized (this) {
            File file = null;
            try {
                String dirName;
                synchronized (this) {
                    File downloadDirFile = new File(Environment.getExternalStorageDirectory(), "Download");
                    if (!downloadDirFile.mkdirs()) {
                        downloadDirFile.createNewFile();
                    }
                    dirName = downloadDirFile.getAbsolutePath();
                }
                file = resolveInDir(dirName, getFileName(downloadInfo));
                if (!file.exists())
                    return 0;
                return file.length();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }


    /**
     * Reports download_cancel only when a live, not yet cancelled Call exists, so repeated cancels
     * report once.
     */
    public void cancel(AppDownloadInfo downloadInfo) {
        Call call = calls.get(downloadInfo.getTask_uuid());
        if (call != null && !call.isCanceled()) {
            SNAdsTask.report("download_cancel", downloadInfo);
            call.cancel();

        }
        calls.remove(downloadInfo.getTask_uuid());


    }

    /**
     * 删除APK
     */
    public synchronized void deleteApk(String packageName, String taskId) {
        // Deletes only when the task is known and its recorded package name equals the given one;
        // a null package or an unknown task id returns with no effect.
        if (packageName == null || downloadInfos.get(taskId) == null || !packageName.equals(downloadInfos.get(taskId).getPackage_name())) {
            return;
        }
        File file = getDownloadFile(downloadInfos.get(taskId));
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    public interface DownloadListener {
        void onStarted(AppDownloadInfo adTask);

        /**
         * downloadedBytes is the running total including any start offset, not the size of the
         * last chunk.
         */
        void onProgress(AppDownloadInfo adTask, long downloadedBytes);

        void onComplete(AppDownloadInfo adTask);

        void onFailed(AppDownloadInfo adTask, String reason);

        void onCancel(AppDownloadInfo adTask);
    }
}
