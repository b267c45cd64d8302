/*
 * Shows a full-screen reward popup like the sixth variant, with creative ids 9, 10 and 11 choosing
 * the tip text, tip colour and button label. setUpViews wires the views and reports "show". It
 * then starts a wobbling confirm button and a halo that grows and keeps rotating. Finally it
 * starts two Timers: every 100 ms a HeartTimerTask posts to FloatHeartHandler, which adds coins in
 * layouts 1 to 5, and every 1500 ms a RedPacketTimerTask is given a RedPacketHandler, which shows
 * packets in layout 6. Both handlers read this dialog's public tag image and coin layout fields
 * directly, so those fields must be filled before the timers start. Button or content taps report
 * "click" and open an end card; close reports "click_close_on_show".
 */
package app.ads.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.coins.CoinsLayout;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

import java.util.Timer;

/**
 * 弹窗: 写死3个创意id, 直接在这里修改就行
 */
public class PopCreative7Dialog extends Dialog {

    public Context context;
    public AppDownloadInfo downloadInfo;
    /**
     * If true, an outside touch dismisses the popup. If false, that touch is consumed.
     */
    public boolean dismissOnTouch;
    public View contentView;
    public TextView moneyText;
    public TextView tip2Text;
    public Button confirmButton;
    public Button closeButton;
    public AnimatorSet confirmAnimatorSet;
    public AnimatorSet haloAnimatorSet;
    public AppCompatImageView halo1Image;
    public TextView moneyTipText;
    /**
     * The tag image and coin layout fields form pairs numbered 1 to 6. Pairs 1 to 5 are used by
     * FloatHeartHandler, and pair 6 by RedPacketHandler.
     */
    public ImageView tagImage1;
    public CoinsLayout coinsLayout1;
    public ImageView tagImage2;
    public CoinsLayout coinsLayout2;
    public ImageView tagImage3;
    public CoinsLayout coinsLayout3;
    public ImageView tagImage4;
    public CoinsLayout coinsLayout4;
    public ImageView tagImage5;
    public CoinsLayout coinsLayout5;
    public ImageView tagImage6;
    public CoinsLayout coinsLayout6;


    public PopCreative7Dialog(Context context, AppDownloadInfo info, boolean dismiss) {
        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = info;
        this.dismissOnTouch = dismiss;
    }

    public final void setUpViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.at_dialog_pop_creative_7, null);
        setContentView(contentView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        confirmButton = contentView.findViewById(R.id.confirm);
        closeButton = contentView.findViewById(R.id.close);
        halo1Image = contentView.findViewById(R.id.halo1);
        moneyText = contentView.findViewById(R.id.money);
        moneyTipText = contentView.findViewById(R.id.moneyTip);
        tip2Text = contentView.findViewById(R.id.tip2);
        // This is the inner view with id content, not the inflated root held by the local variable
        // of the same name.
        this.contentView = contentView.findViewById(R.id.content);
        tagImage1 = contentView.findViewById(R.id.tagIv1);
        coinsLayout1 = contentView.findViewById(R.id.cl1);
        tagImage2 = contentView.findViewById(R.id.tagIv2);
        coinsLayout2 = contentView.findViewById(R.id.cl2);
        tagImage3 = contentView.findViewById(R.id.tagIv3);
        coinsLayout3 = contentView.findViewById(R.id.cl3);
        tagImage4 = contentView.findViewById(R.id.tagIv4);
        coinsLayout4 = contentView.findViewById(R.id.cl4);
        tagImage5 = contentView.findViewById(R.id.tagIv5);
        coinsLayout5 = contentView.findViewById(R.id.cl5);
        tagImage6 = contentView.findViewById(R.id.tagIv6);
        coinsLayout6 = contentView.findViewById(R.id.cl6);


        // Appending "" makes the value a String, so setText does not treat an int as a resource
        // id.
        moneyText.setText(downloadInfo.getMoney() + "");
        moneyTipText.setText(downloadInfo.getUnit());



        // Ids 9 and 10 differ only in the tip colour. Id 11 blanks the tip and shows the tip1 text
        // on the button. Other ids keep the layout's texts, and a non-numeric id throws
        // NumberFormatException.
        int creativeId = Integer.parseInt(downloadInfo.getCreative().getCreative_id());
        if (creativeId == 9) {
            tip2Text.setText(R.string.pop_7_tip1);
            tip2Text.setTextColor(getContext().getResources().getColor(R.color.pop_7_tip_1));
            confirmButton.setText(R.string.pop_7_tip2);
        } else if (creativeId == 10) {
            tip2Text.setText(R.string.pop_7_tip1);
            tip2Text.setTextColor(getContext().getResources().getColor(R.color.pop_7_tip_2));
            confirmButton.setText(R.string.pop_7_tip2);
        } else if (creativeId == 11) {
            tip2Text.setText("");
            confirmButton.setText(R.string.pop_7_tip1);
        }

        SNAdsTask.report("show", downloadInfo);

        confirmButton.setOnClickListener((v -> onConfirmClick(v)));
        //点击底部大区域跟点击按钮处理一样
        this.contentView.setOnClickListener((v -> onContentClick(v)));
        closeButton.setOnClickListener((v -> onCloseClick(v)));

        //center button animation
        confirmAnimatorSet = new AnimatorSet();
        // Five keyframes split each 1200 ms cycle into four 300 ms steps before interpolation: -7
        // to 7, 7 to 0, then two steps at rest. The result is a swing followed by a pause, with
        // the BounceInterpolator reshaping the timing.
        ObjectAnimator btnAnim = ObjectAnimator.ofFloat(confirmButton, "rotation",
                -7, 7, 0, 0, 0);
        confirmAnimatorSet.setDuration(1200);
        confirmAnimatorSet.setInterpolator(new BounceInterpolator());
        confirmAnimatorSet.play(btnAnim);
        btnAnim.setRepeatCount(ValueAnimator.INFINITE);
        confirmAnimatorSet.start();

        /// halo1 animation
        haloAnimatorSet = new AnimatorSet();
        // Four scale keyframes mean the halo reaches 2.4 × 1.5 after one third of 5000 ms and then
        // holds there. The set has no duration of its own, so each child keeps its own. Only the
        // rotation repeats, at 25000 ms per turn.
        ObjectAnimator anim1x = ObjectAnimator.ofFloat(halo1Image, "scaleX", 1, 2.4f, 2.4f, 2.4f).setDuration(5000);
        ObjectAnimator anim1y = ObjectAnimator.ofFloat(halo1Image, "scaleY", 1, 1.5f, 1.5f, 1.5f).setDuration(5000);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(halo1Image, "rotation", 0, 360).setDuration(25000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        haloAnimatorSet.setInterpolator(new LinearInterpolator());
        haloAnimatorSet.playTogether(anim1x, anim1y, objectAnimator);
        haloAnimatorSet.start();

        //coins timer task
        FloatHeartHandler floatHeartHandler = new FloatHeartHandler(this);
        HeartTimerTask floatHeartTimerTask = new HeartTimerTask(this, floatHeartHandler);
        // The first tick comes after 10 ms, then one every 100 ms, which means ten coin bursts per
        // second across five layouts.
        new Timer().schedule(floatHeartTimerTask, 10, 100);

        //red packet timer task
        RedPacketHandler redPacketHandler = new RedPacketHandler(this);
        RedPacketTimerTask redPacketTimerTask = new RedPacketTimerTask(this, redPacketHandler);
        // The red-packet timer also starts after 10 ms but repeats only every 1500 ms.
        new Timer().schedule(redPacketTimerTask, 10, 1500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpViews();
        //不拦截窗口外的触摸, 并接收窗口外的点击事件
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //点击窗口外时按设置关闭弹窗
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (dismissOnTouch) {
                dismiss();
            }
            // The outside event is consumed whether or not the dialog closes.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Every way of closing, an outside touch and back included, stops the looping animations.
     */
    @Override
    public void dismiss() {
        cancelAnimations();
        super.dismiss();
    }

    /**
     * The null checks guard a dismiss before setUpViews has built the sets, and only running sets
     * are cancelled.
     */
    public final void cancelAnimations() {
        if (haloAnimatorSet != null && haloAnimatorSet.isRunning()) {
            haloAnimatorSet.cancel();
        }
        if (confirmAnimatorSet != null && confirmAnimatorSet.isRunning()) {
            confirmAnimatorSet.cancel();
        }
    }


    /**
     * Follows the same sequence as openEndCard: cancel, report "click", start
     * EndCardActivity.start3 for download type 1 or MarketEndCardActivity otherwise, then dismiss.
     */
    private void onConfirmClick(View v) {
        cancelAnimations();
        SNAdsTask.report("click", downloadInfo);
        if (downloadInfo.getDownload_type() == 1) {
            EndCardActivity.start3(context, downloadInfo);
        } else {
            MarketEndCardActivity.start(context, downloadInfo);
        }
        this.dismiss();
    }

    private void onContentClick(View v) {
        openEndCard();
    }


    /**
     * Called from a content-area tap. It stops the animations before reporting and launching, then
     * closes the popup.
     */
    public final void openEndCard() {
        cancelAnimations();
        SNAdsTask.report("click", downloadInfo);
        if (downloadInfo.getDownload_type() == 1) {
            EndCardActivity.start3(context, downloadInfo);
        } else {
            MarketEndCardActivity.start(context, downloadInfo);
        }
        this.dismiss();
    }

    /**
     * Only this path reports "click_close_on_show". Outside touches and the back key close
     * silently.
     */
    private void onCloseClick(View v) {
        cancelAnimations();
        SNAdsTask.report("click_close_on_show", downloadInfo);
        dismiss();
    }
}
