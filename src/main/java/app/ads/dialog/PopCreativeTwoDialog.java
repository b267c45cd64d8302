/*
 * Image-only pop-up ad creative: the background image opens an end-card screen, and the close icon
 * dismisses the pop-up. The initial display and both taps are reported through SNAdsTask.report
 * with distinct event names.
 */
package app.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

public class PopCreativeTwoDialog extends Dialog {

    public Context context;
    public boolean cancelable;
    public AppCompatImageView closeButton;
    /**
     * Image view covering the creative; tapping it is the only way to reach the end card.
     */
    public AppCompatImageView backgroundView;
    public AppDownloadInfo downloadInfo;

    public PopCreativeTwoDialog(Context context, AppDownloadInfo downloadInfo, boolean cancelable) {
        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.cancelable = cancelable;
    }

    public final void initView() {
        // Applied in initView, so it takes effect when the dialog is first created.
        setCancelable(cancelable);
        View view = LayoutInflater.from(context).inflate(R.layout.at_dialog_pop_creative_2, null);
        setContentView(view);
        closeButton = view.findViewById(R.id.pop2_close);
        backgroundView = view.findViewById(R.id.bg_pop_2);

        SNAdsTask.report("show", downloadInfo);
        backgroundView.setOnClickListener(this::onBackgroundClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * Events run in the order report, launch, dismiss. download_type 1 picks EndCardActivity and
     * any other value picks MarketEndCardActivity.
     */
    private void onBackgroundClick(View view) {

        SNAdsTask.report("click", downloadInfo);
        if (downloadInfo.getDownload_type() == 1) {
            EndCardActivity.start3(context, downloadInfo);
        } else {
            MarketEndCardActivity.start(context, downloadInfo);
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    /**
     * Reports "click_close_on_show" rather than "click", which keeps closes apart from end-card
     * launches in the reported events.
     */
    private void onCloseClick(View view) {
        SNAdsTask.report("click_close_on_show", downloadInfo);
        dismiss();
    }

}
