/*
 * Shows a full-screen reward popup with the money amount and unit filled in. Creative ids 6, 7 and
 * 8 choose the tip text, the tip colour and the button label. It reports "show", then runs a
 * pulsing confirm button alongside two halo images rotating in opposite directions. Tapping the
 * button or the content area reports "click" and opens an end card chosen by download type. The
 * close button reports "click_close_on_show". Outside touches pass through and close the popup
 * only when dismissOnTouch is set. dismiss always stops both animator sets before closing.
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
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

/**
 * 弹窗: 写死3个创意id, 直接在这里修改就行
 */
public class PopCreative6Dialog extends Dialog {

    public Context context;
    public AppDownloadInfo downloadInfo;
    /**
     * If true, an outside touch dismisses the popup. If false, that touch is consumed and nothing
     * happens.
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
    public AppCompatImageView halo2Image;
    public TextView moneyTipText;


    public PopCreative6Dialog(Context context, AppDownloadInfo downloadInfo, boolean dismissOnTouch) {
        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.dismissOnTouch = dismissOnTouch;
    }

    public final void setUpViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.at_dialog_pop_creative_6, null);
        setContentView(contentView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        confirmButton = contentView.findViewById(R.id.confirm);
        closeButton = contentView.findViewById(R.id.close);
        moneyText = contentView.findViewById(R.id.money);
        tip2Text = contentView.findViewById(R.id.tip2);
        halo1Image = contentView.findViewById(R.id.halo1);
        halo2Image = contentView.findViewById(R.id.halo2);
        moneyTipText = contentView.findViewById(R.id.moneyTip);

        // Appending "" turns whatever getMoney returns into a String. A bare int passed to setText
        // would instead be read as a resource id.
        moneyText.setText(downloadInfo.getMoney() + "");
        moneyTipText.setText(downloadInfo.getUnit());

        // This field holds the inner view with id content, not the inflated root held by the local
        // variable of the same name. The click listener below attaches to the inner view.
        this.contentView = contentView.findViewById(R.id.content);

        // Ids 6 and 7 differ only in the tip colour. Id 8 blanks the tip and puts the tip1 text on
        // the button. Any other id keeps the layout's own texts, and a non-numeric id throws
        // NumberFormatException.
        int creativeId = Integer.parseInt(downloadInfo.getCreative().getCreative_id());
        if (creativeId == 6) {
            tip2Text.setText(R.string.pop_6_tip1);
            tip2Text.setTextColor(getContext().getResources().getColor(R.color.pop_6_tip_1));
            confirmButton.setText(R.string.pop_6_tip2);
        } else if (creativeId == 7) {
            tip2Text.setText(R.string.pop_6_tip1);
            tip2Text.setTextColor(getContext().getResources().getColor(R.color.pop_6_tip_2));
            confirmButton.setText(R.string.pop_6_tip2);
        } else if (creativeId == 8) {
            tip2Text.setText("");
            confirmButton.setText(R.string.pop_6_tip1);
        }

        SNAdsTask.report("show", downloadInfo);

        closeButton.setOnClickListener((v -> onCloseClick(v)));
        confirmButton.setOnClickListener((v -> onConfirmClick(v)));
        // A tap anywhere on the content area behaves the same as a tap on the confirm button.
        this.contentView.setOnClickListener((v -> onContentClick(v)));

        confirmAnimatorSet = new AnimatorSet();
        // The button scales 1 → 1.3 → 1 in each 800 ms cycle, which is the duration the set
        // imposes on both children.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(confirmButton, "scaleX", 1, 1.3f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(confirmButton, "scaleY", 1, 1.3f, 1);
        confirmAnimatorSet.setDuration(800);
        confirmAnimatorSet.setInterpolator(new DecelerateInterpolator());
        confirmAnimatorSet.play(scaleX).with(scaleY);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        confirmAnimatorSet.start();

        haloAnimatorSet = new AnimatorSet();
        haloAnimatorSet = new AnimatorSet();
        // halo1 turns clockwise from 0 to 360 and halo2 counter-clockwise from 360 to 0, one full
        // turn every 6000 ms at constant speed. Since 0 and 360 degrees look the same, the repeat
        // seam is invisible.
        ObjectAnimator halo1 = ObjectAnimator.ofFloat(halo1Image, "rotation", 0, 360);
        ObjectAnimator halo2 = ObjectAnimator.ofFloat(halo2Image, "rotation", 360, 0);
        haloAnimatorSet.setDuration(6000);
        haloAnimatorSet.setInterpolator(new LinearInterpolator());
        haloAnimatorSet.play(halo1).with(halo2);
        halo1.setRepeatCount(ValueAnimator.INFINITE);
        halo2.setRepeatCount(ValueAnimator.INFINITE);
        haloAnimatorSet.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpViews();
        //不拦截窗口外的触摸, 并接收窗口外的点击事件
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // This flag delivers the ACTION_OUTSIDE events that onTouchEvent checks against
        // dismissOnTouch.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //点击窗口外时按设置关闭弹窗
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (dismissOnTouch) {
                dismiss();
            }
            // The outside event is consumed even when the dialog stays open.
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
     * The null checks allow a dismiss before setUpViews has run. Only running sets are cancelled,
     * so repeated calls do nothing more.
     */
    public final void cancelAnimations() {
        if (haloAnimatorSet != null && haloAnimatorSet.isRunning()) {
            haloAnimatorSet.cancel();
        }
        if (confirmAnimatorSet != null && confirmAnimatorSet.isRunning()) {
            confirmAnimatorSet.cancel();
        }
    }


    private void onConfirmClick(View v) {
        openEndCard();
    }


    /**
     * Stops the animations and reports "click" before launching. A download type of 1 goes to
     * EndCardActivity.start3; any other value goes to MarketEndCardActivity. Then the dialog
     * dismisses.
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
     * Only this path reports a close. Outside touches and the back key dismiss without a report.
     */
    private void onCloseClick(View v) {
        cancelAnimations();
        SNAdsTask.report("click_close_on_show", downloadInfo);
        dismiss();
    }

    private void onContentClick(View v) {
        openEndCard();
    }
}
