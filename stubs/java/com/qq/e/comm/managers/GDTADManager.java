package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the GDT ad SDK's manager (stubs/; not the SDK's own code).
 */
public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    public String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return true;
    }
}
