package app.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.ad.track.AdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens an app's details page in the phone maker's own app store.
 */
public class MarketJumper {

    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a half-built instance.
     */
    public static volatile MarketJumper instance;

    /**
     * Phone brand (upper case) to the package of that maker's app store.
     */
    private final Map<String, String> markets = new HashMap<>();

    /**
     * Several brands share one store; for example, HONOR maps to the same package as HUAWEI.
     */
    public MarketJumper() {
        markets.put("HUAWEI", "com.huawei.appmarket");
        markets.put("HONOR", "com.huawei.appmarket");
        markets.put("XIAOMI", "com.xiaomi.market");
        markets.put("REDMI", "com.xiaomi.market");
        markets.put("OPPO", "com.heytap.market");
        markets.put("ONEPLUS", "com.heytap.market");
        markets.put("REALME", "com.heytap.market");
        markets.put("VIVO", "com.bbk.appstore");
        markets.put("MEIZU", "com.meizu.mstore");
        markets.put("SAMSUNG", "com.sec.android.app.samsungapps");
        markets.put("LENOVO", "com.lenovo.leos.appstore");
    }

    public static MarketJumper getInstance() {
        if (instance == null) {
            synchronized (MarketJumper.class) {
                if (instance == null) {
                    instance = new MarketJumper();
                }
            }
        }
        return instance;
    }

    /**
     * "" when the brand has no known store.
     */
    public String getMarketPackage(String brand) {
        // The lookup is exact and case-sensitive: "Xiaomi" misses and yields "", while "XIAOMI"
        // hits.
        String pkg = markets.get(brand);
        return pkg == null ? "" : pkg;
    }

    public boolean isAppInstalled(String packageName, Context context) {
        return AdUtils.isPackageInstalled(context, packageName);
    }

    /**
     * Throws ActivityNotFoundException when no store answers.
     */
    public void openMarket(Context context, String packageName, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!TextUtils.isEmpty(marketPackage)) {
            intent.setPackage(marketPackage);
        }
        // The flag is needed because the context may be an Application or a service rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
