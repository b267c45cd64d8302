/*
 * Pop-up ad creative showing the app name in a formatted title, its icon, and the reward amount
 * and unit. onCreate runs initView, which binds views, loads the icon with Glide, reports a "show"
 * event and wires the whole card and the close icon. Tapping the card reports a click and opens
 * one of two end-card screens chosen by download type, then dismisses. The close icon reports its
 * own event and dismisses.
 */
package app.ads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.task.SNAdsTask;
import com.midevio.ads.ui.endcard.EndCardActivity;
import com.midevio.ads.ui.endcard.MarketEndCardActivity;

public class PopCreativeOneDialog extends Dialog {

    public ConstraintLayout rootLayout;
    public AppCompatImageView iconView;
    public AppCompatImageView closeButton;
    public TextView moneyText;
    public TextView unitText;
    public TextView titleText;
    public Context context;

    public AppDownloadInfo downloadInfo;

    public boolean cancelable;

    public PopCreativeOneDialog(Context context, AppDownloadInfo downloadInfo, boolean cancelable) {

        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.cancelable = cancelable;
    }


    public final void initView() {

        setCancelable(cancelable);
        View view = LayoutInflater.from(context).inflate(R.layout.at_dialog_pop_creative_1, null);
        setContentView(view);
        rootLayout = view.findViewById(R.id.bg);
        titleText = view.findViewById(R.id.pop_app_name);
        iconView = view.findViewById(R.id.pop_icon);
        moneyText = view.findViewById(R.id.pop_dialog_money);
        // Looked up on the dialog rather than the inflated view; this works because setContentView
        // has already attached the layout.
        unitText = findViewById(R.id.pop_dialog_money_unit);

        // end_tip_1 is a format string that receives the app name as its argument.
        titleText.setText(String.format(context.getString(R.string.end_tip_1), downloadInfo.getApp_name()));
        moneyText.setText(downloadInfo.getMoney() + "");
        unitText.setText(downloadInfo.getUnit());
        // Icon corners are rounded with a 24-pixel radius.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(24));
        // Glide refuses to start a load for a finishing or destroyed Activity, so the icon load is
        // skipped in that case. The context is cast to Activity, so this dialog expects an
        // Activity context. isDestroyed is only checked from API 17 on.
        boolean isFinished = (context == null) || ((Activity) context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed());

        if (!isFinished) {
            Glide.with(context).load(downloadInfo.getIcon()).apply(options).into(iconView);
        }
        SNAdsTask.report("show", downloadInfo);
        rootLayout.setOnClickListener(this::onCardClick);
        closeButton = view.findViewById(R.id.pop_close);
        closeButton.setOnClickListener(this::onCloseClick);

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
     * download_type 1 opens EndCardActivity and any other value opens MarketEndCardActivity; the
     * dialog closes after either launch.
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
