/*
 * Shows an end card for one app download task, whose details arrive as a serialized extra, and
 * moves its screen through the states kept in installState: 0 downloading, 1 downloaded and
 * waiting for install, 2 installed or opening, 3 rewarded. The listener built in onCreate receives
 * download, install, open and reward callbacks from SNADS, records the new state and switches the
 * layout through showInstallState, showOpenState and showRewardState. initViews has to run after
 * that listener exists, because it ends by calling startDownload with it. onStop and onResume work
 * together to decide whether coming back from the background retries the install or the open step,
 * using stopCount, the 30-second countingDown window and openAttempts.
 */
package com.midevio.ads.ui.endcard;

import app.ad.track.AdUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.ads.net.ApiClient;
import app.ads.dialog.InstallDialog;
import app.ads.dialog.StopDownloadDialog;
import app.ads.dialog.InterruptDialog;
import app.ads.download.DownloadManager;
import app.endcard.listener.EndCardOpenListener;
import app.endcard.listener.EndCardStatusListener;
import sdk.core.util.file.FileResolver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.SNADS;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.ProgressButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class EndCardActivity extends AppCompatActivity {

    public AppCompatImageView iconView;
    public TextView tipText;
    public TextView nameText;
    public Button installButton;
    public AppDownloadInfo downloadInfo;
    //进度按钮
    public ProgressButton progressButton;

    public TextView moneyText;
    public TextView moneyUnitText;

    public ConstraintLayout headerLayout;
    public ConstraintLayout contentLayout;

    public ConstraintLayout successLayout;
    public TextView successCloseText;
    public TextView successMoneyText;
    public TextView successNameText;
    public AppCompatImageView successCloseIcon;

    public TextView productNameText,timeText,orderText;

    public InstallDialog downloadDialog;
    public StopDownloadDialog exitDialog;
    public InterruptDialog openFailDialog;
    /**
     * Set the first time the exit dialog is shown, so a second back press stops the task and
     * finishes instead of prompting again.
     */
    public boolean exitDialogShown =false;

    //中途退出次数
    public int stopCount = 0;

    //  0:开始  1：完成 2：开始跳转 3：通知激励
    public volatile int installState = 0;
    /**
     * Counts onOpenStart callbacks since the last onOpenFail; onResume treats 1 as a first
     * interruption (retry with a tip) and anything above 1 as a repeated one (interrupt dialog).
     */
    public int openAttempts = 0;
    /**
     * Keeps the download-finished toast to one showing per activity instance.
     */
    public boolean downloadToastPending = true;
    /**
     * True while the timer started in onStop is running; onResume only retries the install while
     * this is true.
     */
    public boolean countingDown =false;
    /**
     * Cleared on the first foreground retry, so onResume retries the install at most once.
     */
    public boolean installAgainAllowed = true;



    /**
     * Static, so it is shared by every instance; onCreate resets it and onResume sets it just
     * before the retried install. Nothing in this class reads it.
     */
    public static boolean autoInstallPending = false;

    public SNADS.APPADListener adListener;


    /**
     * Stores the info under "appDownload_info", the same key initViews reads back with
     * getSerializableExtra, so the object must survive Java serialization.
     */
    public static void start3(Context context, AppDownloadInfo info) {

        Intent intent = new Intent(context, EndCardActivity.class);
        intent.putExtra("appDownload_info", info);
        context.startActivity(intent);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endcard);

        //先隐藏toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        autoInstallPending = false;
        // Each callback stores the new installState before any view work; installState is volatile
        // so onResume on the main thread sees writes made from callback threads, and the layout
        // switches are posted with runOnUiThread.
        adListener = new SNADS.APPADListener() {
            public void onDownloadActive(AppDownloadInfo appDownloadInfo) {
                installState = 0;
                // Percentage computed in float before truncation: 2,500,000 of 10,000,000 bytes
                // gives 0.25 * 100 = 25. With a total of 0 the division yields NaN or Infinity,
                // which the int cast turns into 0 or Integer.MAX_VALUE.
                int progress = (int) (((float) appDownloadInfo.getCurrBytes() / (float) appDownloadInfo.getTotalBytes()) * 100);
                progressButton.setProcessWithoutText(progress);
                tipText.setText(String.format(getString(R.string.end_tip_2), appDownloadInfo.getApp_name(), progress + "%"));
            }

            public void onDownloadPaused(AppDownloadInfo appDownloadInfo) {
            }

            public void onDownloadFailed(AppDownloadInfo appDownloadInfo) {
            }

            public void onDownloadFinished(final AppDownloadInfo info) {
                installState = 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on first use, so repeated finish callbacks only repeat the
                        // layout switch, not the toast.
                        if (downloadToastPending) {
                            downloadToastPending = false;
                            Toast.makeText(EndCardActivity.this, info.getTips().getDownload_finish_tip(), Toast.LENGTH_LONG).show();
                        }
                        showInstallState();
                    }
                });

            }

            public void onInstalled(String packageName, AppDownloadInfo downloadInfo) {
                installState = 2;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The install dialog opened by the foreground retry has no purpose once
                        // the package is installed.
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                        showOpenState(EndCardActivity.this);
                    }
                });

            }

            public void onOpenStart(final AppDownloadInfo info) {
                installState = 2;
                openAttempts = openAttempts + 1;
                // Only the first start in a run of attempts shows the open-start tip; onOpenFail
                // resets the counter, so the next start shows it again.
                if (openAttempts == 1) {
                    Toast.makeText(EndCardActivity.this, info.getTips().getTask_open_start_tip(), Toast.LENGTH_LONG).show();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOpenState(EndCardActivity.this);
                    }
                });

            }

            public void onOpenFail(final AppDownloadInfo info) {
                Log.d("endcard_debug", "onOpenFail");
                // Back to 0 so that, with state 2, onResume takes neither retry branch until
                // another onOpenStart arrives.
                openAttempts = 0;
                installState = 2;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOpenState(EndCardActivity.this);
                    }
                });

            }

            public void onReward(final AppDownloadInfo info) {
                // State 3 matches neither branch in onResume, so returning to the screen after the
                // reward triggers no retry.
                installState = 3;
                Log.d("endcard_debug", "onReward---mstate--->:" + installState);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("endcard_debug", "onReward---toast:" + info.getTips().getReward_tip());
                        showRewardState(EndCardActivity.this);
                    }
                });

            }

            public void onShow(AppDownloadInfo appDownloadInfo) {
            }
        };


        initViews();

    }

    @Override
    public void onBackPressed() {
        // While still downloading, the first back press only shows the exit dialog; any later
        // press, or any press once past state 0, stops the task through SNADS.stopTask and closes.
        if (!exitDialogShown &&installState == 0) {
            exitDialogShown = true;
            showExitDialog();
        } else {
            SNADS.stopTask(downloadInfo);
            finish();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("endcard_debug", "onResume---mstate:" + installState);
        // The status query runs on ApiClient's executor off the main thread, and its result goes
        // to EndCardStatusListener; it runs on every resume, whatever the state.
        ApiClient.executor.execute(() -> checkTaskStatus());
        // In state 1 the install is retried only when this is the first stop, the package is still
        // not installed, the 30-second window from onStop is open and no retry has happened yet; a
        // second trip to the background (stopCount 2) never retries.
        if (installState == 1) {
            //从后台返回后 执行以下判断
            if (stopCount ==1) {
                //没有安装应用  计时期间内  继续安装操作
                if(!AdUtils.isPackageInstalled(this, downloadInfo.getPackage_name())&& countingDown &&installAgainAllowed) {
                    //安装
                    installAgainAllowed = false;
                    SNAdsTask.report("install_again_foreground",downloadInfo);
                    autoInstallPending = true;
                    startDownload();
                    showDownloadDialog();
                }
            }

        } else if (installState == 2) {
            // First interruption of the open step: reports the break, calls startDownload again so
            // SNADS can resume the task, and shows the first-interrupt tip.
            if (openAttempts ==1) {
                SNAdsTask.report("open_app_break",downloadInfo);
                startDownload();
                SNAdsTask.report("open_again",downloadInfo);
                Toast.makeText(this, downloadInfo.getTips().getTask_first_interrupt_tip(), Toast.LENGTH_LONG).show();
            } else if (openAttempts >1){
                SNAdsTask.report("open_app_break",downloadInfo);
                if (openFailDialog ==null) {
                    openFailDialog = new InterruptDialog(this,downloadInfo);
                    openFailDialog.withdrawListener = new EndCardOpenListener(this);
                }
                openFailDialog.show();

            }
        }
    }

    //查询任务状态
    private void checkTaskStatus() {
        SNAdsTask.checkTaskStatus(downloadInfo,new SNAdsTask.CheckStatusListener(this,new EndCardStatusListener(this)));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Counted on every stop in any state, so onResume's stopCount check means "first time the
        // user left the screen".
        stopCount = stopCount+1;
        // In state 1 a 30-second timer with one-second ticks opens the retry window: countingDown
        // turns true on the first tick and false when the timer finishes.
        if (installState == 1) {
            // 计时器 计时期间允许再次安装
            new CountDownTimer(30000,1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    countingDown = true;
                }

                @Override
                public void onFinish() {
                    countingDown = false;
                }
            }.start();

        }
        Log.d("endcard_debug", "onStop---:" + stopCount);
    }



    //初始化布局  各控件状态
    public final void initViews() {

        // Every other method reads downloadInfo, so initViews must run before any of them,
        // including the listener callbacks.
        downloadInfo = (AppDownloadInfo) getIntent().getSerializableExtra("appDownload_info");
        nameText = findViewById(R.id.endcard_name);
        moneyText = findViewById(R.id.end_money);
        moneyUnitText = findViewById(R.id.money_unit);
        tipText = findViewById(R.id.tip2);
        progressButton = findViewById(R.id.endcard_process);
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

        productNameText = findViewById(R.id.current_product_name);
        timeText = findViewById(R.id.current_time_name);
        orderText = findViewById(R.id.current_order_name);

        successCloseText.setOnClickListener((view) ->{onSuccessCloseClick(view); } );
        successCloseIcon.setOnClickListener((view) -> {onCloseIconClick(view); });

        successMoneyText.setText("+"+downloadInfo.getMoney() + downloadInfo.getUnit());
        successNameText.setText(downloadInfo.getApp_name());
        productNameText.setText(downloadInfo.getApp_name());

        //随机订单号
        Date dt = new Date();
        // Formatted in the device's default time zone and locale.
        DateFormat daf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = daf.format(dt);
        timeText.setText(s);
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each draw is 10000 to 99999, always five digits, so the six appends give a 30-digit
            // string, e.g. 12345, 67890, ... concatenated as "1234567890...".
            sb.append(random.nextInt(90000) + 10000);
        }
        orderText.setText(sb);


        // Glide.with rejects an activity that is already destroyed, so the icon load is skipped
        // when the activity is finishing or, on API 17 and above, destroyed.
        if(!isFinishing()){
            boolean loadImage = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    loadImage = false;
                }
            }
            if (loadImage) {
                // Rounds the icon with a 24-pixel corner radius.
                RequestOptions request = RequestOptions.bitmapTransform(new RoundedCorners(24));
                Glide.with(this).load(downloadInfo.getIcon()).
                        apply(request).into(iconView);
            }
        }

        // On API 21 and above the status bar is drawn in the end-card colour, and the first child
        // of the content view stops fitting system windows so it is not padded for the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color_status = getResources().getColor(R.color.enccard_stusts_bar);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color_status);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ViewGroup contentParent = window.findViewById(android.R.id.content);
            View mContentView = contentParent.getChildAt(0);
            if (mContentView != null) {
                ViewCompat.setFitsSystemWindows(mContentView, false);
                ViewCompat.requestApplyInsets(mContentView);
            }
        }


        // Picks the starting state: an installed package only reports click_open and stays in
        // state 0; an uninstalled one with a step other than "install_start" or "download_finish"
        // asks FileResolver for a file and moves to state 1 if found; otherwise state 1 is chosen
        // only if DownloadManager already holds bytes. Example: step "download_finish" with 0
        // bytes downloaded stays in state 0.
        if (AdUtils.isPackageInstalled(this, downloadInfo.getPackage_name())){
            //点击打开
          SNAdsTask.report("click_open",downloadInfo);
        }else {
            if (!downloadInfo.getStep().equals("install_start") && !downloadInfo.getStep().equals("download_finish")) {
            FileResolver.resolve(
                    this,
                    downloadInfo.getPackage_name(),
                    new FileResolver.ResolveCallback() {
                        @Override
                        public void onResolved(String fileName) {
                            installState = 1;
                            showInstallState();
                            downloadInfo.setFileName(fileName);
                            SNAdsTask.report("click_install_third",downloadInfo);
                        }
                        @Override
                        public void onFailed() {
                        }
                    }
            );
        } else if (DownloadManager.getInstance(this).getDownloadedLength(downloadInfo) >0) {
            //点击安装
            installState = 1;
            SNAdsTask.report("click_install",downloadInfo);
            showInstallState();
        }
    }

        // startDownload runs unconditionally once the screen is set up, handing SNADS the listener
        // that drives every later state change.
        installButton.setOnClickListener((view) -> onInstallClick(view));
        startDownload();
    }


    private void onInstallClick(View view) {

        // Every state uses the same startDownload call; only in state 2, when the button reads
        // "打开", a separate open report is sent first.
        if (installState == 2) {
            SNAdsTask.report("endcard_click_open",downloadInfo);
        }
        startDownload();
    }

    private void onCloseIconClick(View view) {
        finish();
    }


    private void onSuccessCloseClick(View view) {
        finish();
    }

    /**
     * Built once and reused; its install action calls startDownload again.
     */
    public final void showDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = new InstallDialog(this, downloadInfo);
            downloadDialog.installListener = this::startDownload;
        }
        downloadDialog.show();
    }

    /**
     * Built once and reused; its continue action only finishes the activity, without the
     * SNADS.stopTask call that the back press makes.
     */
    public final void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new StopDownloadDialog(this,downloadInfo);
            exitDialog.continueListener = this::finish;
        }
        exitDialog.show();
    }

    public final void startDownload() {
        SNADS.downloadApp(this, downloadInfo, adListener);
    }

    /**
     * Static and given the activity so the listener's runnables can call it; restores header and
     * content, hides the success layout and progress bar, and dismisses the install dialog if it
     * is open.
     */
    public static void showOpenState(EndCardActivity activity) {
        // 恢复组件状态
        activity.headerLayout.setVisibility(View.VISIBLE);
        activity.contentLayout.setVisibility(View.VISIBLE);
        activity.successLayout.setVisibility(View.GONE);
        activity.installButton.setVisibility(View.VISIBLE);
        activity.installButton.setText("打开");
        activity.tipText.setText(String.format(activity.getString(R.string.end_tip_open), activity.downloadInfo.getApp_name()));
        activity.progressButton.setVisibility(View.GONE);

        if (activity.downloadDialog != null && activity.downloadDialog.isShowing()) {
            activity.downloadDialog.dismiss();
        }
    }


    /**
     * Same layout reset as showOpenState but with install text, and it dismisses the exit dialog,
     * so a download that completes while the user is being asked to stop closes that prompt.
     */
    public final void showInstallState() {
        // 恢复组件状态
        headerLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        installButton.setVisibility(View.VISIBLE);
        installButton.setText("安装");
        tipText.setText(String.format(getString(R.string.end_tip_install), downloadInfo.getApp_name()));
        progressButton.setVisibility(View.GONE);

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Dismisses the interrupt dialog before hiding header and content, so only the success layout
     * stays visible.
     */
    public static void showRewardState(EndCardActivity activity) {
        // 若弹窗存在则关闭
        if (activity.openFailDialog != null && activity.openFailDialog.isShowing()) {
            activity.openFailDialog.dismiss();
        }

        activity.headerLayout.setVisibility(View.GONE);
        activity.contentLayout.setVisibility(View.GONE);
        activity.successLayout.setVisibility(View.VISIBLE);
    }


}
