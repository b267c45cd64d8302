/*
 * Pop-up ad creative that writes the app name into four text slots, reports a "show" event when
 * created, and turns a tap anywhere on the card into an end-card launch. initView runs from
 * onCreate, so the view fields stay null until the dialog is first shown. The close icon reports a
 * close event and dismisses without opening anything.
 */
package app.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

public class PopCreativeThreeDialog extends Dialog {
    public Context context;
    /**
     * When false, setCancelable keeps the back key from cancelling the dialog.
     */
    public boolean cancelable;

    public AppCompatImageView closeButton;
    public ConstraintLayout rootLayout;
    public TextView appNameView1;
    public TextView appNameView2;
    public TextView appNameView3;
    public TextView appNameView4;
    public AppDownloadInfo downloadInfo;
    public PopCreativeThreeDialog(Context context,AppDownloadInfo downloadInfo, boolean cancelable) {
        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.cancelable = cancelable;
    }

    public final void initView() {
        setCancelable(cancelable);
        View view = LayoutInflater.from(context).inflate(R.layout.at_dialog_pop_creative_3, null);
        setContentView(view);
        closeButton = view.findViewById(R.id.pop3_close);
        rootLayout = view.findViewById(R.id.bg_pop_3);
        appNameView1 = view.findViewById(R.id.appname1);
        appNameView2 = view.findViewById(R.id.appname2);
        appNameView3 = view.findViewById(R.id.appname3);
        appNameView4 = view.findViewById(R.id.appname4);
        // The same app name fills all four slots; the layout decides how they are arranged.
        appNameView1.setText(downloadInfo.getApp_name());
        appNameView2.setText(downloadInfo.getApp_name());
        appNameView3.setText(downloadInfo.getApp_name());
        appNameView4.setText(downloadInfo.getApp_name());
        // Sent from initView, which runs in onCreate, so it fires the first time this dialog
        // instance is shown rather than on every show() call.
        SNAdsTask.report("show", downloadInfo);
        closeButton.setOnClickListener(this::onCloseClick);
        rootLayout.setOnClickListener(this::onCardClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void onCloseClick(View view) {
        SNAdsTask.report("click_close_on_show", downloadInfo);
        dismiss();
    }

    /**
     * Reports "click" first, then launches EndCardActivity for download_type 1 or
     * MarketEndCardActivity otherwise, and dismisses last.
     */
    private void onCardClick(View view) {
        SNAdsTask.report("click", downloadInfo);
        if (downloadInfo.getDownload_type() == 1) {
            EndCardActivity.start3(context, downloadInfo);
        } else {
            MarketEndCardActivity.start(context, downloadInfo);
        }
        dismiss();
    }
}
