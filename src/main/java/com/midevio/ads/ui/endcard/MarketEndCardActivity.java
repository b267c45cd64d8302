/*
 * Shows an end card for an app task completed through an app market instead of a direct download,
 * with its details read from the "appDownload_info" extra. Unlike the download screen it keeps no
 * state number: the listener built in onCreate reacts only to install, open and reward callbacks,
 * switching between the open button and the success layout on the UI thread and noting in
 * rewardReceived whether a reward arrived. initViews fills in the views and, when the step is
 * "install_finish" or the package is already installed, shows the interrupt dialog and the open
 * button straight away. The dialog's withdraw action and the install button both hand the task to
 * SNADS.marketStartTask with that listener.
 */
package com.midevio.ads.ui.endcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.ads.net.ApiClient;
import app.ads.dialog.InterruptDialog;
import app.endcard.listener.MarketEndCardStatusListener;
import app.market.MarketJumper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.SNADS;
import com.midevio.ads.task.SNAdsTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MarketEndCardActivity extends AppCompatActivity {

    public TextView tipText,nameText;
    public Button installButton;
    public AppCompatImageView iconView;

    public AppDownloadInfo downloadInfo;

    public TextView moneyText;
    public TextView moneyUnitText;
    public ConstraintLayout headerLayout;
    public ConstraintLayout contentLayout;

    public ConstraintLayout successLayout;
    public TextView successCloseText;
    public TextView successMoneyText;
    public TextView successNameText;
    public AppCompatImageView successCloseIcon;
    public AppCompatImageView successIconView;

    public TextView productNameText,timeText,orderText;

    public InterruptDialog marketDialog;

    public SNADS.APPADListener adListener;

    /**
     * True after onReward and false after onOpenFail; nothing in this class reads it.
     */
    public boolean rewardReceived;
    /**
     * Two-thread pool created in onCreate and shut down in onDestroy; nothing in this class
     * submits work to it.
     */
    public ScheduledExecutorService scheduler;



    /**
     * Uses the same extra key that initViews reads with getSerializableExtra, so the info must be
     * serializable.
     */
    public static void start(Context context ,AppDownloadInfo info){
        Intent intent = new Intent(context, MarketEndCardActivity.class);
        intent.putExtra("appDownload_info", info);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_endcard);

        //先隐藏toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        scheduler = Executors.newScheduledThreadPool(2);
        adListener = new SNADS.APPADListener(){
            // Callbacks can arrive off the main thread, so each view change is posted with
            // runOnUiThread; the download callbacks are left empty because the market flow does
            // not track progress here.
            public void onInstalled(String packageName, AppDownloadInfo downloadInfo) {
                runOnUiThread(new Runnable(){
                    public void run() {
                        refreshOpenState(MarketEndCardActivity.this);
                    }
                });
            }

            public void onOpenFail(AppDownloadInfo downloadInfo) {
                // Cleared on failure so a failed open after an earlier reward is not recorded as
                // rewarded.
                rewardReceived = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshOpenState(MarketEndCardActivity.this);
                    }
                });
            }

            public void onOpenStart(AppDownloadInfo downloadInfo) {
                // 再次在onOpenStart方法中调用refreshOpenState
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshOpenState(MarketEndCardActivity.this);
                    }
                });
            }

            public void onDownloadActive(AppDownloadInfo appDownloadInfo) {
            }

            public void onDownloadPaused(AppDownloadInfo appDownloadInfo) {
            }

            public void onDownloadFailed(AppDownloadInfo appDownloadInfo) {
            }

            public void onDownloadFinished(AppDownloadInfo appDownloadInfo) {
            }

            public void onReward(AppDownloadInfo appDownloadInfo) {
                rewardReceived = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSuccessState(MarketEndCardActivity.this);
                    }
                });
            }

            public void onShow(AppDownloadInfo appDownloadInfo) {
            }
        };


        initViews();

    }




    @Override
    public void onDestroy() {
        super.onDestroy();



        // shutdown lets queued tasks finish but accepts no new ones; nulling the field keeps a
        // repeated onDestroy from touching the pool again.
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    /**
     * Static so the listener's runnables can refresh the screen through the activity they hold.
     */
    public static void refreshOpenState(MarketEndCardActivity activity) {
        activity.showOpenButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries the task status off the main thread on every resume; the result is delivered to
        // MarketEndCardStatusListener.
        ApiClient.executor.execute(() -> checkTaskStatus());
    }

    private void checkTaskStatus() {
        SNAdsTask.checkTaskStatus(downloadInfo,new SNAdsTask.CheckStatusListener(this,new MarketEndCardStatusListener(this)));
    }



    //初始化布局  各控件状态
    public final void initViews() {

        downloadInfo = (AppDownloadInfo) getIntent().getSerializableExtra("appDownload_info");
        nameText = findViewById(R.id.endcard_name);
        moneyText = findViewById(R.id.end_money);
        // The unit view uses a different id from the download screen's layout.
        moneyUnitText = findViewById(R.id.market_moeny_unit);
        tipText = findViewById(R.id.tip2);
        iconView = findViewById(R.id.endcard_icon);
        installButton = findViewById(R.id.install_button);
        nameText.setText(String.format(getString(R.string.end_tip_1), downloadInfo.getApp_name()));
        moneyText.setText("" + downloadInfo.getMoney());
        moneyUnitText.setText(downloadInfo.getUnit());

        headerLayout = findViewById(R.id.endcard_header);
        contentLayout = findViewById(R.id.cl_endcard);
        successLayout = findViewById(R.id.endcard_success);
        successCloseText = findViewById(R.id.tv_endcard_success_close);
        successCloseIcon = findViewById(R.id.icon_endcard_success_close);
        successMoneyText = findViewById(R.id.tv_success_money);
        successNameText = findViewById(R.id.tv_success_name);
        successIconView = findViewById(R.id.icon_success);

        productNameText = findViewById(R.id.current_product_name);
        timeText = findViewById(R.id.current_time_name);
        orderText = findViewById(R.id.current_order_name);

        successCloseText.setOnClickListener((view) ->{onSuccessCloseClick(view); } );
        successCloseIcon.setOnClickListener((view) -> {onCloseIconClick(view); });

        successMoneyText.setText("+"+downloadInfo.getMoney() + downloadInfo.getUnit());
        successNameText.setText(downloadInfo.getApp_name());
        productNameText.setText(downloadInfo.getApp_name());

        // Starts with the install tip; showOpenButton replaces it with the open tip once the app
        // is installed.
        tipText.setText(String.format(getString(R.string.end_tip_install), downloadInfo.getApp_name()));

        //随机订单号
        Date dt = new Date();
        DateFormat daf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = daf.format(dt);
        timeText.setText(s);
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each draw is 10000 to 99999, so the six appends always give a 30-digit number.
            sb.append(random.nextInt(90000) + 10000);
        }
        orderText.setText(sb);

        // One rounded-corner request (24-pixel radius) is reused for both the main icon and the
        // success icon.
        RequestOptions request = RequestOptions.bitmapTransform(new RoundedCorners(24));
        Glide.with(this).load(downloadInfo.getIcon()).
                apply(request).into(iconView);

        Glide.with(this).load(downloadInfo.getIcon()).apply(request).into(successIconView);

        // setStatusBarColor relies on API 21 window calls, so callers only invoke it behind this
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color_status = getResources().getColor(R.color.enccard_stusts_bar);
            setStatusBarColor(this,color_status);
        }

        // An install already reported by the task step, or detected by MarketJumper, skips the
        // install wording: the dialog opens first and the open button is prepared behind it.
        if (downloadInfo.getStep().equals("install_finish") || MarketJumper.getInstance().isAppInstalled(downloadInfo.getPackage_name(),this)){
            //1.先展示弹窗
            showMarketDialog();
            //2.再展示 打开按钮
            showOpenButton();
        }

        // Unlike the download screen, nothing starts automatically; the market task only begins on
        // a button click or from the dialog.
        installButton.setOnClickListener((view) -> onInstallClick(view));
    }


    /**
     * Built once and reused; its withdraw action runs startMarketTask.
     */
    public final void showMarketDialog() {
       if (marketDialog ==null) {
           marketDialog = new InterruptDialog(this,downloadInfo);
           marketDialog.withdrawListener = this::startMarketTask;
       }
       marketDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always stops the task through SNADS.stopTask and closes, with no confirmation
        // dialog.
        SNADS.stopTask(downloadInfo);
        finish();
    }


    //跳转、激励
    public final void startMarketTask() {
        // Both branches make the same SNADS.marketStartTask call with the same arguments, so the
        // installed check does not change what happens; passing adListener is what routes later
        // callbacks back to this screen.
        if (MarketJumper.getInstance().isAppInstalled(downloadInfo.getPackage_name(), MarketEndCardActivity.this)) {
            SNADS.marketStartTask(this, downloadInfo, adListener);
        } else {
            SNADS.marketStartTask(this, downloadInfo, adListener);
        }
    }


    private void onInstallClick(View view) {
        // Same call as startMarketTask in either branch, so the button and the dialog start the
        // task the same way.
        if (MarketJumper.getInstance().isAppInstalled(downloadInfo.getPackage_name(), MarketEndCardActivity.this)) {
            SNADS.marketStartTask(this, downloadInfo, adListener);
        }else {
            SNADS.marketStartTask(this, downloadInfo, adListener);
        }
    }

    private void onCloseIconClick(View view) {
        finish();
    }


    private void onSuccessCloseClick(View view) {
        finish();
    }



    /**
     * Restores header and content, hides the success layout and shows the button with the open
     * label and open tip; called from initViews and from each install or open callback.
     */
    public final void showOpenButton() {
        // 恢复组件状态 并显示打开按钮
        headerLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);

        installButton.setVisibility(View.VISIBLE);
        installButton.setText("打开");
        tipText.setText(String.format(getString(R.string.end_tip_open), downloadInfo.getApp_name()));
    }

    /**
     * Dismisses the interrupt dialog, shows only the success layout and, on API 21 and above,
     * switches the status bar to the success header colour.
     */
    public static void showSuccessState(MarketEndCardActivity activity) {
        // 若弹窗存在则关闭
        if (activity.marketDialog != null && activity.marketDialog.isShowing()) {
            activity.marketDialog.dismiss();
        }

        activity.headerLayout.setVisibility(View.GONE);
        activity.contentLayout.setVisibility(View.GONE);
        activity.successLayout.setVisibility(View.VISIBLE);


        // 设置状态栏颜色（Android 5.0+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color_status = activity.getResources().getColor(R.color.endcard_sucess_header);
            activity.setStatusBarColor(activity,color_status);
        }
    }
    /**
     * Clears the translucent flag and adds the draw-backgrounds flag, both needed for
     * setStatusBarColor to take effect, then stops the first child of the content view from
     * fitting system windows so the layout runs under the coloured bar.
     */
    public final void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        ViewGroup contentParent = window.findViewById(android.R.id.content);
        View mContentView = contentParent.getChildAt(0);
        if (mContentView != null) {
            ViewCompat.setFitsSystemWindows(mContentView, false);
            ViewCompat.requestApplyInsets(mContentView);
        }
    }

}
