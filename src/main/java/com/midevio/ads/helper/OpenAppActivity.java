package com.midevio.ads.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by DownloadService with the extra "packageName": opens that app and finishes.
 */
public class OpenAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra("packageName");
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
        finish();
    }
}
