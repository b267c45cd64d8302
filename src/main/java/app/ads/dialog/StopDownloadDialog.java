/*
 * End-card dialog shown during a download. Confirm just dismisses it, while cancel pauses the task
 * through SNADS.stopTask, closes the dialog and then notifies continueListener.
 */
package app.ads.dialog;

import android.content.Context;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.SNADS;

public class StopDownloadDialog extends BaseEndCardDialog {

    /**
     * Must be set before cancel is tapped; it is called after dismiss.
     */
    public ContinueListener continueListener;

    public StopDownloadDialog(Context context, AppDownloadInfo downloadInfo) {
        super(context, downloadInfo);
    }

    @Override
    public void updateTexts() {
        tipText.setText("继续下载,即可直接提现");
        confirmButton.setText("继续提现");
    }

    @Override
    public void onConfirmAction() {
        dismiss();
    }

    @Override
    public void onCancelAction() {
        //暂停下载
        SNADS.stopTask(downloadInfo);
        dismiss();
        continueListener.onContinue();
    }
}
