/*
 * Pop-up ad creative that shows the reward amount and opens an end-card screen when its background
 * or action button is tapped. initView runs from onCreate; it binds the views, reports a "show"
 * event and wires the clicks. The close icon reports its own event and dismisses. The window is
 * made non-touch-modal and watches outside touches, so taps behind the pop-up reach the underlying
 * window and onTouchEvent decides whether the pop-up closes.
 */
package app.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

public class PopCreativeFourDialog extends Dialog {
    /**
     * Used both for setCancelable and for the outside-touch handling in onTouchEvent.
     */
    public boolean cancelable;

    public Context context;
    public View backgroundView;
    public AppCompatImageView closeButton;
    public TextView moneyText;

    public Button actionButton;
    public AppDownloadInfo downloadInfo;
    public PopCreativeFourDialog(Context context, AppDownloadInfo downloadInfo, boolean cancelable) {
        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.cancelable = cancelable;

    }

    public final void initView() {
        setCancelable(cancelable);
        View view = LayoutInflater.from(context).inflate(R.layout.at_dialog_pop_creative_4, null);
        setContentView(view);

        closeButton=view.findViewById(R.id.close);
        moneyText = view.findViewById(R.id.money);
        actionButton = view.findViewById(R.id.button);

        backgroundView=view.findViewById(R.id.bg_pop);
        // Amount and unit are joined with no separator into a single label.
        moneyText.setText(downloadInfo.getMoney()+downloadInfo.getUnit());

        SNAdsTask.report("show",downloadInfo);
        backgroundView.setOnClickListener(this::onBackgroundClick);
        actionButton.setOnClickListener(this::onActionClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // With FLAG_NOT_TOUCH_MODAL, touches outside the dialog go to the window behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event to this dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch is consumed either way; it closes the pop-up only when cancelable is
        // true.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (cancelable){
                dismiss();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void onCloseClick(View view) {
        SNAdsTask.report("click_close_on_show",downloadInfo);
        dismiss();
    }

    private void onBackgroundClick(View view) {
        openEndCard();
    }

    private void onActionClick(View view) {
        openEndCard();

    }

    /**
     * Shared by the background and action-button clicks. It reports "click", starts
     * EndCardActivity for download_type 1 and MarketEndCardActivity for any other value, then
     * dismisses.
     */
    public final void openEndCard() {
        Log.d("lizard","bg on click");
        SNAdsTask.report("click", downloadInfo);
        if (downloadInfo.getDownload_type() == 1) {
            EndCardActivity.start3(context, downloadInfo);
        } else {
            MarketEndCardActivity.start(context, downloadInfo);
        }
        dismiss();
    }
}
