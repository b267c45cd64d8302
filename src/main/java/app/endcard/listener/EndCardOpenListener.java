package app.endcard.listener;

import app.ads.dialog.WithdrawListener;

import com.midevio.ads.ui.endcard.EndCardActivity;

/**
 * "继续提现" on the download end card's interrupt dialog: the task goes on.
 */
public class EndCardOpenListener implements WithdrawListener {

    public final EndCardActivity activity;

    public EndCardOpenListener(EndCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWithdraw() {
        activity.startDownload();
    }
}
