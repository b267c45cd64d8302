/*
 * Delegates WebView browser-chrome callbacks to another WebChromeClient supplied at construction,
 * so this object can be installed on a WebView in that client's place. Each overridden method
 * passes its arguments through to the wrapped client unchanged and returns that client's result as
 * is, with no state of its own beyond the wrapped reference. Callbacks of WebChromeClient that are
 * not overridden here do not reach the wrapped client; Java resolves them to WebChromeClient's own
 * implementations.
 */
package com.midevio.cc.csj;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class WrapperWebChromeClient extends WebChromeClient {

    /**
     * Assigned once in the constructor and never replaced, so every forwarded call for this
     * wrapper's lifetime reaches the same client. It is public, so callers can reach the wrapped
     * client directly.
     */
    public final WebChromeClient mClient;

    /**
     * The argument is stored without a null check. A null client is accepted here, but every later
     * forwarded callback would then throw NullPointerException.
     */
    public WrapperWebChromeClient(WebChromeClient client) {
        mClient = client;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return mClient.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mClient.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        mClient.getVisitedHistory(callback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        mClient.onCloseWindow(window);
    }

    @Override
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        mClient.onConsoleMessage(message, lineNumber, sourceID);
    }

    /**
     * The wrapped client's answer decides the outcome. Under the WebView contract, true means it
     * will deliver a new WebView through resultMsg, and false lets the page's window request fail.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return mClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    @Deprecated
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        mClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        mClient.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        mClient.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        mClient.onHideCustomView();
    }

    /**
     * Returning the client's true means the client has taken over the JsResult and must confirm or
     * cancel it. False lets WebView show its default dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return mClient.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return mClient.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return mClient.onJsConfirm(view, url, message, result);
    }

    /**
     * The JsPromptResult is handed over untouched, so whatever text the wrapped client confirms
     * with becomes the value the page's prompt call receives.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return mClient.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    @Deprecated
    public boolean onJsTimeout() {
        return mClient.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The request object goes straight to the wrapped client, which is then responsible for
        // granting or denying it.
        mClient.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        mClient.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mClient.onProgressChanged(view, newProgress);
    }

    @Override
    @Deprecated
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        mClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        mClient.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        mClient.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        mClient.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        mClient.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mClient.onShowCustomView(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // If the client returns true, it owns filePathCallback and must invoke it, even with null,
        // before WebView can open another chooser.
        return mClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The boolean from the wrapped client reports whether it consumed the message.
        return mClient.onConsoleMessage(consoleMessage);
    }

    @Override
    @Deprecated
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        mClient.onShowCustomView(view, requestedOrientation, callback);
    }
}
