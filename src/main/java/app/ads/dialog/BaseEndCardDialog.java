/*
 * Two-button confirmation dialogs for a download end card share this base. onCreate inflates one
 * shared layout, shows the reward amount and unit from the download info, and routes the cancel
 * and confirm buttons to abstract actions. Subclasses supply the tip and button wording through
 * updateTexts, which runs last so the view fields are already bound.
 */
package app.ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;

abstract public class BaseEndCardDialog extends Dialog {
    /**
     * These view fields stay null until onCreate has run initView, so subclasses must not use them
     * from their constructors.
     */
    public Button cancelButton;
    public TextView tipText;
    public Button confirmButton;
    public Context context;
    public AppDownloadInfo downloadInfo;
    public TextView moneyText;
    public TextView unitText;

    public BaseEndCardDialog(Context context, AppDownloadInfo downloadInfo) {
        super(context, R.style.apkDialog);
        this.context = context;
        this.downloadInfo = downloadInfo;
    }


    public final void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.a4_dialog_endcard_cancel, null);
        setContentView(view);
        tipText = view.findViewById(R.id.cacel_tip);
        cancelButton = view.findViewById(R.id.cancel_btn);
        confirmButton = view.findViewById(R.id.confirm_btn);
        moneyText = view.findViewById(R.id.end_dialog_money);
        unitText = view.findViewById(R.id.cancel_money_unit);

        // Concatenating with an empty string turns the money value into text whatever its type, so
        // setText never takes it as a resource id.
        moneyText.setText(downloadInfo.getMoney() + "");
        unitText.setText(downloadInfo.getUnit());
        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        updateTexts();
    }

    abstract public void updateTexts();

    abstract public void onCancelAction();

    abstract public void onConfirmAction();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void onCancelClick(View view) {
        onCancelAction();
    }

    private void onConfirmClick(View view) {
        onConfirmAction();
    }
}
