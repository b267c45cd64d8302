/*
 * Checks that WrapperWebViewClient, WrapperWebChromeClient and WrapperWebSettings pass each call
 * to the object they wrap and return its result. The shared calls list proves each inner method
 * ran, and in what order.
 */
package com.midevio.cc.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewWrappersTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void wrappersForwardCallsAndResultsToTheWrappedClientAndSettings() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());

        WrapperWebViewClient viewClient = new WrapperWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                calls.add("override " + url);
                return url.startsWith("app:");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                calls.add("finished " + url);
            }
        });
        // Getting true for the app: URL and false for the https one shows the return value comes
        // from the inner client, not from a fixed default.
        assertTrue(viewClient.shouldOverrideUrlLoading(webView, "app://open"));
        assertFalse(viewClient.shouldOverrideUrlLoading(webView, "https://example.org"));
        viewClient.onPageFinished(webView, "https://example.org");

        WrapperWebChromeClient chromeClient = new WrapperWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                calls.add("progress " + newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                calls.add("alert " + message);
                return true;
            }
        });
        chromeClient.onProgressChanged(webView, 40);
        // A null JsResult is acceptable here because the inner onJsAlert never touches it.
        assertTrue(chromeClient.onJsAlert(webView, "https://example.org", "hi", null));

        assertEquals(List.of("override app://open", "override https://example.org", "finished https://example.org", "progress 40", "alert hi"), calls);

        WebSettings wrapped = webView.getSettings();
        WrapperWebSettings settings = new WrapperWebSettings(wrapped);
        // Values set through the wrapper are read back from the wrapped settings. The user agent
        // is then set on the wrapped object and read through the wrapper, covering both
        // directions.
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(130);
        assertTrue(wrapped.getJavaScriptEnabled());
        assertEquals(130, wrapped.getTextZoom());
        wrapped.setUserAgentString("agent/1");
        assertEquals("agent/1", settings.getUserAgentString());
    }
}
