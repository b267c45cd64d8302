/*
 * Shows a list of downloadable-app ads as a vertical feed. setData stores the list and adds one
 * ApkDownloadItemView per entry into the container from the inflated layout. Whenever the window
 * becomes visible, it sends a "show" report for each stored entry. Reports depend on apps, so
 * before setData is called, visibility changes report nothing.
 */
package com.midevio.ads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.midevio.ads.AppDownloadInfo;
import com.midevio.ads.R;
import com.midevio.ads.task.SNAdsTask;

import java.util.List;

public class ApkDownloadFeedView extends ConstraintLayout {

    /**
     * Found in the inflated layout by id; setData adds item views here, so initView must run
     * first, as every constructor does.
     */
    public LinearLayout itemContainer;
    public List<AppDownloadInfo> apps;

    public ApkDownloadFeedView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ApkDownloadFeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ApkDownloadFeedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this view and the lookup
        // below searches inside it.
        View rootView = inflater.inflate(R.layout.ad_view, this, true);
        itemContainer = rootView.findViewById(R.id.itemViewContainer);
    }


    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only VISIBLE triggers reports; INVISIBLE and GONE changes just pass through to super.
        if (visibility == View.VISIBLE) {
            // Fires each time the window becomes visible again, so one view can send several
            // "show" reports. Each app in the list gets its own report.
            if (apps != null && apps.size() > 0) {
                for (AppDownloadInfo app : apps) {
                    SNAdsTask.report("show", app);
                }
            }
        }

    }

    public void setData(List<AppDownloadInfo> infos) {
        // Keeps the list for later visibility reports as well as for building rows; null or empty
        // input adds no rows.
        this.apps = infos;
        if (apps != null && apps.size() > 0) {
            for (int i = 0; i < apps.size(); i++) {
                // Each row gets its own item view, which binds its own click handling and download
                // dialog in setData.
                ApkDownloadItemView view = new ApkDownloadItemView(getContext());
                view.setData(apps.get(i));
                // Rows take their content size inside the container.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemContainer.addView(view, params);
            }
        }
    }

}
