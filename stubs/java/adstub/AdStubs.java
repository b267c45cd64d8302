package adstub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in support shared by the two ad-SDK stand-ins in stubs/java (not the SDK's own code):
 * answers on the main thread, and the plain coloured view that stands for an ad.
 */
public class AdStubs {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /**
     * A coloured box that shows the code id of the ad it stands for.
     */
    public static TextView adView(Context context, String codeId, int color) {
        TextView view = new TextView(context);
        view.setText(codeId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        return view;
    }
}
