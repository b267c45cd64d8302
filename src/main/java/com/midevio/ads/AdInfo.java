/*
 * Mutable holder for a task's display and progress data. Its fields are public with setters but no
 * getters, so readers access the fields directly.
 */
package com.midevio.ads;

/**
 * The display and progress fields of one task, copied by SNAdsTask.covertData.
 */
public class AdInfo {
    public String icon;
    public String appName;
    /**
     * Bytes received so far. Together with totalBytes it gives progress; for example, 512 of 2048
     * is 25%.
     */
    public long currBytes;
    public long totalBytes;
    public String fileName;
    public String money;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCurrBytes(long currBytes) {
        this.currBytes = currBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
