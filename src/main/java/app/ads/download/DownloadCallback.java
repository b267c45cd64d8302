/*
 * OkHttp callback that writes one download response into the APK file, starting at a byte offset.
 * onResponse streams the body into a RandomAccessFile positioned at startOffset, updates the
 * download info and listener after every chunk, then marks the info finished. Any IOException,
 * including a non-2xx status or a file that cannot be created, marks it failed instead. onFailure
 * covers requests that never produced a response. Status 2 means finished and -1 means failed.
 */
package app.ads.download;

import android.util.Log;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.SNADS;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.task.Slot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadCallback implements Callback {
    public final DownloadManager manager;

    public final AppDownloadInfo downloadInfo;

    public final DownloadManager.DownloadListener listener;

    /**
     * Byte position where this response's body is written and from which progress counts, e.g.
     * 4096 when 4096 bytes already exist on disk.
     */
    public final long startOffset;


    public DownloadCallback(DownloadManager manager, AppDownloadInfo downloadInfo, DownloadManager.DownloadListener listener, long startOffset) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
        this.listener = listener;
        this.startOffset = startOffset;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A message containing "closed" is logged as an active cancel and any other as a passive
        // one. The outcome is the same either way: status -1, onFailed and an exception report.
        if (e.toString().contains("closed")) Log.d("lizard", "主动取消");
        else {
            Log.d("lizard", "被动取消");
        }
        downloadInfo.setDownLoadStatus(-1);
        listener.onFailed(downloadInfo, e.getMessage());
        Slot slot = new Slot.Builder().slotId("").slotType("").appId(SNADS.appId()).appsign(SNADS.userId()).builder();
        SNAdsTask.report("exception", downloadInfo.getTask_uuid(), downloadInfo.getReq_id(), e.getMessage(), slot);
    }

    @Override
    public void onResponse(Call call, Response response) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        RandomAccessFile raf = null;
        try {
            is = response.body().byteStream();
            // The status is checked after the stream is taken, so the finally block still closes
            // the stream when a non-2xx code throws.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // Total is the offset plus this response's length, e.g. 4096 + 10000 = 14096.
            // contentLength is -1 when the length is unknown, which makes the total one less than
            // the offset.
            downloadInfo.setTotalBytes(startOffset + response.body().contentLength());
            File file = manager.getDownloadFile(downloadInfo);
            if (file == null) throw new IOException("Cannot create " + manager.getFileName(downloadInfo));
            downloadInfo.setFileName(file.getAbsolutePath());
            // Mode "rwd" writes file content synchronously to storage on each write, and seek lets
            // a resumed download continue after the existing bytes.
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(this.startOffset);
            long sum = this.startOffset;
            while ((len = is.read(buf)) != -1) {
                raf.write(buf, 0, len);
                sum += len;
                downloadInfo.setCurrBytes(sum);
                listener.onProgress(downloadInfo, sum);
            }
            downloadInfo.setDownLoadStatus(2);
            SNAdsTask.report("download_finish", downloadInfo);
            listener.onComplete(downloadInfo);
        } catch (IOException e) {
            Slot slot = new Slot.Builder().slotId("").slotType("").appId(SNADS.appId()).appsign(SNADS.userId()).builder();
            SNAdsTask.report("exception", downloadInfo.getTask_uuid(), downloadInfo.getReq_id(), e.getMessage(), slot);
            if (SNADS.sDebug())
                Log.d("lizard", "cancel--" + e.getMessage());
            if (SNADS.sDebug())
                e.printStackTrace();
            downloadInfo.setDownLoadStatus(-1);
            listener.onFailed(downloadInfo, e.getMessage());
        } finally {
            try {
                if (is != null) is.close();
                if (raf != null) raf.close();
            } catch (IOException e) {
                Log.d("lizard", "last--" + e.getMessage());
            }
        }
    }
}
