package com.midevio.ads.task;

import com.midevio.ads.AppDownloadInfo;

import java.util.List;

/**
 * The server's answer to a task request: data.ad_list.
 */
public class Task {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<AppDownloadInfo> ad_list;

        public List<AppDownloadInfo> getAd_list() {
            return ad_list;
        }
    }
}
