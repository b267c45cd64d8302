/*
 * Callback that InstallDialog's confirm button invokes to start installation.
 */
package app.ads.dialog;

public interface InstallListener {

    void onInstall();
}
