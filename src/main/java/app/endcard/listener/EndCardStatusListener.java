package app.endcard.listener;

import com.midevio.ads.SNADS;
import com.midevio.ads.task.ReportResponseBean;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;

/**
 * The task status fetched on each resume of the download end card: a rewarded task moves the card
 * to its reward view; a failed request (null) changes nothing.
 */
public class EndCardStatusListener implements SNADS.CheckTaskStatusListener {

    public final EndCardActivity activity;

    public EndCardStatusListener(EndCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskStatus(ReportResponseBean status) {
        if (rewarded(status)) {
            activity.adListener.onReward(activity.downloadInfo);
        }
    }

    public static boolean rewarded(ReportResponseBean status) {
        return status != null && status.getData() != null && SNAdsTask.REWARD_TAG.equals(status.getData().getTask_status());
    }
}
