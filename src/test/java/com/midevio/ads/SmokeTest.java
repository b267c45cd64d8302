package com.midevio.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midevio.ads.download.DownloadService;
import com.midevio.ads.ui.endcard.EndCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        AppDownloadInfo info = new Gson().fromJson("{\"task_uuid\":\"t1\",\"app_name\":\"Demo\",\"package_name\":\"com.demo\",\"money\":\"1.5\",\"unit\":\"元\",\"step\":\"\",\"download_url\":\"http://127.0.0.1:1/a.apk\",\"package_size\":\"10\",\"creative\":{},\"extra\":{},\"tips\":{}}", AppDownloadInfo.class);
        Intent intent = new Intent(app, EndCardActivity.class).putExtra("appDownload_info", info);
        EndCardActivity activity = Robolectric.buildActivity(EndCardActivity.class, intent).setup().get();
        assertEquals("1.5", ((TextView) activity.findViewById(R.id.end_money)).getText().toString());
    }
}
