/*
 * Shows a full-screen popup for one app offer and picks its background from the creative id. It
 * reports "show" and loops two pulsing animations: one on the confirm button, and one on a hand
 * together with the ring behind it. Tapping the background or the confirm button reports "click"
 * and opens an end-card activity chosen by download type. The close button reports
 * "click_close_on_show". Touches outside the window pass through to what lies behind, and they
 * close the popup only when dismissOnTouch is set. Every close path runs through dismiss, which
 * cancels both animator sets first.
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
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

public class PopCreative5Dialog extends Dialog {

    public Context context;
    public AppDownloadInfo downloadInfo;
    /**
     * If true, a touch outside the window dismisses the dialog. If false, that touch is consumed
     * and the dialog stays open.
     */
    public boolean dismissOnTouch;
    public View contentView;
    public AppCompatImageView handImage;
    public AppCompatImageView apertureView;
    public View bgView;
    public Button confirmButton;
    public Button closeButton;
    public AnimatorSet confirmAnimatorSet;
    public AnimatorSet handAnimatorSet;

    public PopCreative5Dialog(Context context, AppDownloadInfo downloadInfo, boolean dismissOnTouch) {
        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.dismissOnTouch = dismissOnTouch;
    }

    public final void setUpViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.at_dialog_pop_creative_5, null);
        setContentView(contentView);
        // Stretches the window to fill the screen. This runs after setContentView, from onCreate,
        // when the window's content has been set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        confirmButton = contentView.findViewById(R.id.confirm);
        apertureView = contentView.findViewById(R.id.apeture);
        handImage = contentView.findViewById(R.id.hand);
        this.contentView = contentView.findViewById(R.id.content);
        this.bgView = contentView.findViewById(R.id.bg_pop_5);
        closeButton = contentView.findViewById(R.id.close);


        // The creative id is a numeric string. An id of 4 or 5 swaps the content background; any
        // other id keeps the layout's default. A non-numeric id throws NumberFormatException.
        int creativeId = Integer.parseInt(downloadInfo.getCreative().getCreative_id());
        if (creativeId == 4) {
            this.contentView.setBackgroundResource(R.drawable.bg_pop_5_1);
        } else if (creativeId == 5) {
            this.contentView.setBackgroundResource(R.drawable.bg_pop_5_2);
        }

        // "show" is reported each time setUpViews runs, which is once per onCreate of this dialog.
        SNAdsTask.report("show", downloadInfo);

        bgView.setOnClickListener((v -> onHaloClick(v)));
        confirmButton.setOnClickListener((v -> onConfirmClick(v)));
        closeButton.setOnClickListener((v -> onCloseClick(v)));

        confirmAnimatorSet = new AnimatorSet();
        // Each axis goes 1 → 1.2 → 1, so every repeat starts where the last one ended, with no
        // visible jump.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(confirmButton, "scaleX", 1, 1.2f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(confirmButton, "scaleY", 1, 1.2f, 1);
        confirmAnimatorSet.setDuration(1000);
        confirmAnimatorSet.setInterpolator(new DecelerateInterpolator());
        confirmAnimatorSet.play(scaleX).with(scaleY);
        // The repeat counts are set on the child animators, because only they carry a repeat
        // count. The set's 1000 ms duration replaces each child's own duration.
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        confirmAnimatorSet.start();

        handAnimatorSet = new AnimatorSet();
        ObjectAnimator handScaleX = ObjectAnimator.ofFloat(handImage, "scaleX", 1, 1.2f, 1);
        ObjectAnimator handScaleY = ObjectAnimator.ofFloat(handImage, "scaleY", 1, 1.2f, 1);
        // The ring scales 0.8 → 1 → 0.8 while the hand scales 1 → 1.2 → 1. Both peak at the
        // midpoint of each 1000 ms cycle.
        ObjectAnimator apertureScaleX = ObjectAnimator.ofFloat(apertureView, "scaleX", 0.8f, 1, 0.8f);
        ObjectAnimator apertureScaleY = ObjectAnimator.ofFloat(apertureView, "scaleY", 0.8f, 1, 0.8f);
        handAnimatorSet.setDuration(1000);
        handAnimatorSet.setInterpolator(new DecelerateInterpolator());
        handAnimatorSet.play(handScaleX).with(handScaleY).with(apertureScaleX).with(apertureScaleY);
        handScaleX.setRepeatCount(ValueAnimator.INFINITE);
        handScaleY.setRepeatCount(ValueAnimator.INFINITE);
        apertureScaleX.setRepeatCount(ValueAnimator.INFINITE);
        apertureScaleY.setRepeatCount(ValueAnimator.INFINITE);
        handAnimatorSet.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpViews();
        //不拦截窗口外的触摸, 并接收窗口外的点击事件
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Without this flag, no ACTION_OUTSIDE event would arrive, and onTouchEvent could not
        // apply dismissOnTouch.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //点击窗口外时按设置关闭弹窗
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (dismissOnTouch) {
                dismiss();
            }
            // The outside event is consumed whether or not the dialog closes, so the default
            // Dialog touch handling never sees it.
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
     * The null checks cover a dismiss that happens before setUpViews has built the sets. Only
     * running sets are cancelled, so calling this twice in a row is harmless.
     */
    public final void cancelAnimations() {
        if (handAnimatorSet != null && handAnimatorSet.isRunning()) {
            handAnimatorSet.cancel();
        }
        if (confirmAnimatorSet != null && confirmAnimatorSet.isRunning()) {
            confirmAnimatorSet.cancel();
        }
    }

    private void onHaloClick(View v) {
        openEndCard();
    }

    private void onConfirmClick(View v) {
        openEndCard();
    }


    /**
     * The steps run in this order: stop the animations, report "click", start the activity from
     * the dialog's context, then dismiss. A download type of 1 opens EndCardActivity.start3; any
     * other value opens MarketEndCardActivity.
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
     * Only this button reports a close. An outside touch or the back key dismisses without any
     * report.
     */
    private void onCloseClick(View v) {
        cancelAnimations();
        SNAdsTask.report("click_close_on_show", downloadInfo);
        dismiss();
    }

}
