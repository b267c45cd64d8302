/*
 * Callback that StopDownloadDialog invokes after pausing a download and dismissing itself.
 */
package app.ads.dialog;

public interface ContinueListener {
    void onContinue();
}
