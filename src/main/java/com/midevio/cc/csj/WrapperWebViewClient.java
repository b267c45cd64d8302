/*
 * Wraps an existing WebViewClient so that a WebView can be given a new client object whose
 * overridden callbacks land on the wrapped mClient with the same arguments. Callbacks that return
 * a value, such as URL-loading overrides, request interception, key handling and render-process
 * loss, return mClient's answer unchanged, so every decision stays with the wrapped client. The
 * wrapper keeps no state besides that reference, and a null client fails only when the first
 * callback arrives.
 */
package com.midevio.cc.csj;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WrapperWebViewClient extends WebViewClient {
    /**
     * The delegate for every overridden callback. It is public and final, so it is fixed at
     * construction but can still be read from outside.
     */
    public final WebViewClient mClient;

    /**
     * Keeps the given client as is, without copying or checking it. Its own state and any defaults
     * it inherits remain in effect.
     */
    public WrapperWebViewClient(WebViewClient client) {
        mClient = client;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        mClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        mClient.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        mClient.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        mClient.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mClient.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // The request is handed over without being answered here. Proceeding, cancelling or
        // ignoring it is left entirely to mClient.
        mClient.onReceivedClientCertRequest(view, request);
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // The auth handler is passed along untouched; only mClient can supply credentials or
        // cancel the request.
        mClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        mClient.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        mClient.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The wrapper never calls proceed or cancel on the handler itself, so how the SSL error is
        // resolved depends wholly on mClient's implementation.
        mClient.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Whether the renderer loss counts as handled depends only on the boolean that mClient
        // returns.
        return mClient.onRenderProcessGone(view, detail);
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        // The SafeBrowsingResponse callback is passed on unanswered, leaving the choice of how to
        // respond to mClient.
        mClient.onSafeBrowsingHit(view, request, threatType, callback);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        mClient.onScaleChanged(view, oldScale, newScale);
    }

    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        mClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        mClient.onUnhandledKeyEvent(view, event);
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Both shouldInterceptRequest overloads forward to the same-signature overload of mClient,
        // so any chaining between the two is mClient's own.
        return mClient.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return mClient.shouldOverrideKeyEvent(view, event);
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Each URL-loading overload maps to its counterpart on mClient, so a true or false
        // decision there becomes this wrapper's answer.
        return mClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        mClient.onReceivedError(view, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null result from mClient is returned as null, letting the WebView load the resource
        // normally, while a non-null response stands in for the network load.
        return mClient.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return mClient.shouldOverrideUrlLoading(view, request);
    }
}
