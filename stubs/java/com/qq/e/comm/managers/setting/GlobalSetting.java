package com.qq.e.comm.managers.setting;

/**
 * Stand-in for the GDT ad SDK's global settings (stubs/; not the SDK's own code).
 */
public class GlobalSetting {

    public static int channel;

    public static void setChannel(int value) {
        channel = value;
    }
}
