/*
 * Shows one downloadable-app ad row: icon, name and reward amount. setData binds the views, builds
 * a download dialog whose action callback starts the download, and builds a listener that moves
 * the dialog's progress button through download, install and open states. A click on the row sends
 * a "click" report and then opens one of two end-card screens, chosen by the item's download type.
 */
package com.midevio.ads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ads.dialog.AppDownloadDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.SNADS;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

public class ApkDownloadItemView extends LinearLayout {

    /**
     * Kept from initView for building the dialog, starting end-card activities and calling
     * SNADS.downloadApp.
     */
    public Context context;
    /**
     * Created anew on each setData call with a non-null item; the listener below updates its
     * progress button.
     */
    public AppDownloadDialog downloadDialog;

    /**
     * Lets the dialog ask this view to start the download without knowing about SNADS.
     */
    public interface ActionCallback {
        public void onAction();
    }

    public View rootView;
    public ImageView iconView;
    public TextView nameView;
    public TextView moneyView;
    /**
     * Holds the last label set on the dialog's button by the listener: download, install or open.
     */
    public String statusText;
    /**
     * Built in setData and handed to SNADS.downloadApp, so download events reach this row's
     * dialog.
     */
    public SNADS.APPADListener listener;

    public ApkDownloadItemView(Context context) {
        super(context);
        initView(context);
    }

    public ApkDownloadItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ApkDownloadItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.ad_item_view, this, true);
        this.iconView = rootView.findViewById(R.id.iv_apk_icon);
        this.nameView = rootView.findViewById(R.id.tv_apk_name);
        this.moneyView = rootView.findViewById(R.id.tv_apk_money);
    }

    public void setData(AppDownloadInfo item){

        // A null item leaves the views unbound and sets no click listener, so the row does nothing
        // when tapped.
        if (item != null) {
            nameView.setText(item.getApp_name());
            // Shows the reward as a plus sign, the amount and the yuan unit, e.g. money 1.5 gives
            // "+1.5元".
            moneyView.setText("+" + item.getMoney() + "元");
            // Glide rounds the icon corners with a radius of 12 pixels.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(12));
            Glide.with(getContext()).load(item.getIcon()).apply(options).into(iconView);
            downloadDialog = new AppDownloadDialog(context, item);
            // Connects the dialog's action to startDownload for this item.
            downloadDialog.callback = new ActionCallback() {
                @Override
                public void onAction() {
                    startDownload(item);
                }
            };
            listener = new SNADS.APPADListener() {

                @Override
                public void onOpenFail(AppDownloadInfo info) {

                }

                @Override
                public void onOpenStart(AppDownloadInfo info) {

                }

                @Override
                public void onReward(AppDownloadInfo info) {

                }

                @Override
                public void onShow(AppDownloadInfo info) {

                }

                @Override
                public void onDownloadActive(AppDownloadInfo info) {
                    // The float cast prevents integer division from giving 0. Example: 2,500,000
                    // of 10,000,000 bytes gives 0.25 × 100 = 25.
                    int progress = (int) ((info.getCurrBytes() / (float) info.getTotalBytes()) * 100);
                    Log.d("dlog", "ApkDownloadItemView--onDownloadActive: "+progress);
                    downloadDialog.progressButton.setProgress(progress);
                }

                @Override
                public void onDownloadFailed(AppDownloadInfo info) {
                    // After a failure the button label goes back to the download label.
                    downloadDialog.progressButton.setProcessText("下载");
                    statusText = "下载";
                }

                @Override
                public void onDownloadFinished(AppDownloadInfo info) {
                    // When the download ends, the button label changes to install.
                    downloadDialog.progressButton.setProcessText("安装");
                    statusText = "安装";
                }

                @Override
                public void onInstalled(String packname, AppDownloadInfo info) {
                    // Once the app is installed, the label changes to open.
                    downloadDialog.progressButton.setProcessText("打开");
                    statusText = "打开";
                }

                @Override
                public void onDownloadPaused(AppDownloadInfo info) {

                }
            };
            // A tap goes to onItemClick, which reports the click and opens an end-card screen.
            rootView.setOnClickListener(v -> onItemClick(item, v));
        }
    }

    private void onItemClick(AppDownloadInfo item, View v) {
        // The click is reported before any screen opens.
        SNAdsTask.report("click", item);

        // Type 1 opens EndCardActivity; every other value, including 0, opens the market end card.
        if (item.getDownload_type() == 1) {//直接下载
            EndCardActivity.start3(context, item);
        }else{//跳应用市场
            MarketEndCardActivity.start(context, item);
        }


    }

    private void startDownload(AppDownloadInfo item) {
        // Passes this row's listener, so progress and state changes show on its dialog's button.
        SNADS.downloadApp(context, item, listener);
    }

}
