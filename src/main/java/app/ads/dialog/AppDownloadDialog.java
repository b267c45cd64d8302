/*
 * Shows a download card for one app with a title, a readable package size, a rounded icon loaded
 * through Glide, and two buttons. The constructor only stores the context and info. The views are
 * built when onCreate calls setUpViews, so every view field is null until the dialog has been
 * created. The close icon dismisses the dialog. The progress button hands the tap to the callback
 * field, which this class never assigns.
 */
package app.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.ui.ApkDownloadItemView;
import com.midevio.ads.ui.ProgressButton;

import java.text.DecimalFormat;

public class AppDownloadDialog extends Dialog {

    public Context context;
    public ImageView iconImage;
    public TextView titleText;
    public TextView subtitleText;
    public ProgressButton progressButton;
    public ImageView cancelButton;
    public AppDownloadInfo downloadInfo;
    /**
     * Called when the progress button is tapped. Callers must set it before the user can tap,
     * because onDownloadClick calls it without checking for null.
     */
    public ApkDownloadItemView.ActionCallback callback;


    public AppDownloadDialog(Context context, AppDownloadInfo info) {
        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = info;
    }


    public final void setUpViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.a4_dialog_download_app, null);
        setContentView(contentView);

        iconImage = contentView.findViewById(R.id.a4_ivIcon);
        titleText = contentView.findViewById(R.id.a4_tvTitle);
        subtitleText = contentView.findViewById(R.id.a4_tvSubTitle);
        progressButton = contentView.findViewById(R.id.a4_process);

        cancelButton = contentView.findViewById(R.id.a4_ivCancel);
        cancelButton.setOnClickListener((v -> onCloseClick(v)));

        titleText.setText(downloadInfo.getApp_name());
        // The size arrives as a byte count in a string. A value Long.parseLong cannot read throws
        // NumberFormatException here, and the rest of setUpViews does not run.
        long byteSize = Long.parseLong(downloadInfo.getPackage_size());
        StringBuffer buffer = new StringBuffer();
        // Each unit is 1024 times the one below, and one decimal is kept. For example, 1572864
        // bytes is 1.5 × 1024 × 1024 and shows as "1.5MB". Each branch is entered only when the
        // value is at least one unit, so the formatted number is never below 1.
        DecimalFormat df = new DecimalFormat("###.0");
        if (byteSize >= 1024 * 1024 * 1024) {
            double i = (double) byteSize / (1024.0 * 1024.0 * 1024.0);
            buffer.append(df.format(i)).append("GB");
        } else if (byteSize >= 1024 * 1024) {
            double i = (double) byteSize / (1024.0 * 1024.0);
            buffer.append(df.format(i)).append("MB");
        } else if (byteSize >= 1024) {
            double i = (double) byteSize / 1024.0;
            buffer.append(df.format(i)).append("KB");

        } else if (byteSize < 1024) {
            if (byteSize <= 0) {
                buffer.append("0B");
            } else {
                buffer.append(byteSize).append("B");

            }
        }

        subtitleText.setText(buffer.toString());
        // The icon's corners are rounded with a 24-pixel radius as a bitmap transform before Glide
        // places the image in iconImage.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(24));
        Glide.with(getContext()).load(downloadInfo.getIcon()).apply(options).into(iconImage);

        progressButton.setOnClickListener((v -> onDownloadClick(v)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built here and not in the constructor, because setContentView needs the
        // dialog's window set up for creation.
        setUpViews();

    }


    private void onCloseClick(View v) {
        dismiss();
    }

    private void onDownloadClick(View v) {
        callback.onAction();
    }
}
