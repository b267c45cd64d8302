/*
 * End-card dialog whose tip comes from the download info's task-interrupt text; cancel dismisses
 * it, and confirm calls withdrawListener without closing.
 */
package app.ads.dialog;

import android.content.Context;

import com.midevio.ads.AppDownloadInfo;

public class InterruptDialog extends BaseEndCardDialog {


    /**
     * Must be assigned before confirm is tapped, because onConfirmAction dereferences it directly.
     */
    public WithdrawListener withdrawListener;

    public InterruptDialog(Context context, AppDownloadInfo downloadInfo) {
        super(context, downloadInfo);
    }

    @Override
    public void updateTexts() {
        tipText.setText(downloadInfo.getTips().getTask_interrupt_tip());
        confirmButton.setText("继续提现");
    }

    @Override
    public void onCancelAction() {
        dismiss();
    }

    @Override
    public void onConfirmAction() {
        withdrawListener.onWithdraw();
    }
}
