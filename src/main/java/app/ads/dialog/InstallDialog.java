/*
 * End-card dialog with fixed install wording: cancel only dismisses it, while confirm hands
 * control to installListener and leaves the dialog open.
 */
package app.ads.dialog;

import android.content.Context;

import com.midevio.ads.AppDownloadInfo;

public class InstallDialog extends BaseEndCardDialog {

    /**
     * Must be set before the confirm button is tapped, because onConfirmAction calls it directly.
     */
    public InstallListener installListener;

    public InstallDialog(Context context, AppDownloadInfo downloadInfo) {
        super(context, downloadInfo);
    }


    @Override
    public void updateTexts() {
        tipText.setText("继续安装,即可直接提现");
        confirmButton.setText("继续安装");
    }

    @Override
    public void onCancelAction() {
        dismiss();
    }

    @Override
    public void onConfirmAction() {
        //安装
        installListener.onInstall();
    }
}
