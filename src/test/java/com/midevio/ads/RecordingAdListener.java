/*
 * Each callback goes through add, which appends the callback's name and overwrites last, so a test
 * can check both the order of events and the info of the latest one. onInstalled's entry carries
 * the package name, as in "onInstalled:com.demo.app".
 */
package com.midevio.ads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the names of the callbacks it receives, in order.
 */
public class RecordingAdListener implements SNADS.APPADListener {

    /**
     * A copy-on-write list, so callbacks can append from other threads while the test reads or
     * iterates it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds the info of the most recently recorded callback only. A repeated onDownloadActive does
     * not update it.
     */
    public AppDownloadInfo last;

    private void add(String event, AppDownloadInfo info) {
        events.add(event);
        last = info;
    }

    @Override
    public void onDownloadActive(AppDownloadInfo info) {
        // Progress can fire many times, so only the first onDownloadActive is kept. A sequence
        // such as [onDownloadActive, onDownloadFinished] then does not depend on how many progress
        // updates came in.
        if (!events.contains("onDownloadActive")) {
            add("onDownloadActive", info);
        }
    }

    @Override
    public void onDownloadPaused(AppDownloadInfo info) {
        add("onDownloadPaused", info);
    }

    @Override
    public void onDownloadFailed(AppDownloadInfo info) {
        add("onDownloadFailed", info);
    }

    @Override
    public void onDownloadFinished(AppDownloadInfo info) {
        add("onDownloadFinished", info);
    }

    @Override
    public void onInstalled(String packageName, AppDownloadInfo info) {
        add("onInstalled:" + packageName, info);
    }

    @Override
    public void onOpenStart(AppDownloadInfo info) {
        add("onOpenStart", info);
    }

    @Override
    public void onOpenFail(AppDownloadInfo info) {
        add("onOpenFail", info);
    }

    @Override
    public void onReward(AppDownloadInfo info) {
        add("onReward", info);
    }

    @Override
    public void onShow(AppDownloadInfo info) {
        add("onShow", info);
    }
}
