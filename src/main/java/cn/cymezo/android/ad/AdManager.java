package cn.cymezo.android.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The mediation layer's start: a host activity creates one for itself, then an adapter, and calls
 * adapter.init(adManager, listener, config). The containers lie over the activity's content, the
 * splash on top.
 */
public class AdManager {

    public static FrameLayout bannerContainer;
    public static FrameLayout nativeContainer;
    public static FrameLayout splashContainer;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdManager(Activity activity) {
        this.activity = activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        nativeContainer = addContainer(content);
        bannerContainer = addContainer(content);
        splashContainer = addContainer(content);
    }

    private FrameLayout addContainer(ViewGroup content) {
        FrameLayout container = new FrameLayout(activity);
        content.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return container;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Always posts, also from the main thread, so a runnable that posts itself again does not
     * recurse.
     */
    public void runInMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
