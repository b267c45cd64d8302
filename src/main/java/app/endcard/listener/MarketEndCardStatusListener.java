package app.endcard.listener;

import com.midevio.ads.SNADS;
import com.midevio.ads.task.ReportResponseBean;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

/**
 * The task status fetched on each resume of the market end card: a rewarded task moves the card
 * to its success view; a failed request (null) changes nothing.
 */
public class MarketEndCardStatusListener implements SNADS.CheckTaskStatusListener {

    public final MarketEndCardActivity activity;

    public MarketEndCardStatusListener(MarketEndCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskStatus(ReportResponseBean status) {
        if (EndCardStatusListener.rewarded(status)) {
            activity.adListener.onReward(activity.downloadInfo);
        }
    }
}
