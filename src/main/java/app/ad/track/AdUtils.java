/*
 * Static helpers for the ad SDK that share no state and need no call order. One checks whether a
 * package is installed by asking PackageManager for it. One reports whether this app is in the
 * foreground by scanning the running processes for one named after its package. One builds an
 * ACTION_VIEW intent that hands a downloaded APK to the system installer through a FileProvider
 * content URI. The last parses JSON with Gson.
 */
package app.ad.track;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.midevio.ads.AppDownloadInfo;

import java.io.File;
import java.util.List;

public class AdUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package details, because the only thing that matters is
            // whether the lookup throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True while this app's own process is in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The match is exact equality, so a process whose name only starts with the package
            // name never matches.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * The system installer for the downloaded file info.getFileName(), shared through this app's
     * FileProvider.
     */
    public static Intent buildInstallIntent(Context context, AppDownloadInfo info) {
        // The authority is the package name plus ".a4.fileprovider". It must match a FileProvider
        // declared for this app that shares the file's directory, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".a4.fileprovider", new File(info.getFileName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Each call makes a new Gson. A null json yields null, and malformed JSON throws
        // JsonSyntaxException.
        return new Gson().fromJson(json, type);
    }
}
