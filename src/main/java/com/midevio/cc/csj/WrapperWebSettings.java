/*
 * Presents an existing WebSettings instance as a new WebSettings object. Each instance method
 * overridden here passes its arguments to the wrapped mWebSettings and returns that object's
 * result unchanged, with no checks and no state of its own. Because every getter reads straight
 * from the wrapped object, a value set through the wrapper, or set directly on mWebSettings, is
 * exactly what the matching getter reports. The static getDefaultUserAgent uses no instance at
 * all. A wrapper built around null is accepted at construction and only fails with a
 * NullPointerException on the first forwarded call.
 */
package com.midevio.cc.csj;

import android.content.Context;
import android.webkit.WebSettings;

// Web 设置
public class WrapperWebSettings extends WebSettings {
    /**
     * The single delegate that every instance method reads or writes. It is public, so code
     * holding the wrapper can also reach the underlying settings directly. Since the wrapper
     * caches nothing, both paths always see the same values.
     */
    public final WebSettings mWebSettings;

    /**
     * Stores the reference as given, without copying or checking it, so the wrapper shares live
     * state with the original settings object and a change made through either is visible through
     * both.
     */
    public WrapperWebSettings(WebSettings webSettings) {
        mWebSettings = webSettings;
    }

    /**
     * Deprecated platform members are forwarded like the others; the wrapper gives no different
     * result for them, so their behaviour is whatever the wrapped object does on the running
     * platform.
     */
    @Deprecated
    @Override
    public boolean enableSmoothTransition() {
        return mWebSettings.enableSmoothTransition();
    }

    @Override
    public boolean getAllowContentAccess() {
        return mWebSettings.getAllowContentAccess();
    }

    @Override
    public boolean getAllowFileAccess() {
        return mWebSettings.getAllowFileAccess();
    }

    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        return mWebSettings.getAllowFileAccessFromFileURLs();
    }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        return mWebSettings.getAllowUniversalAccessFromFileURLs();
    }

    @Override
    public boolean getBlockNetworkImage() {
        return mWebSettings.getBlockNetworkImage();
    }

    @Override
    public boolean getBlockNetworkLoads() {
        return mWebSettings.getBlockNetworkLoads();
    }

    @Override
    public boolean getBuiltInZoomControls() {
        return mWebSettings.getBuiltInZoomControls();
    }

    @Override
    public int getCacheMode() {
        // Returns the wrapped object's int mode constant as it is; the wrapper neither maps it to
        // another value nor validates it.
        return mWebSettings.getCacheMode();
    }

    @Override
    public String getCursiveFontFamily() {
        // String getters hand back whatever reference the wrapped object returns; no copy is made
        // and no default is substituted here.
        return mWebSettings.getCursiveFontFamily();
    }

    @Override
    public boolean getDatabaseEnabled() {
        return mWebSettings.getDatabaseEnabled();
    }

    @Deprecated
    @Override
    public String getDatabasePath() {
        return mWebSettings.getDatabasePath();
    }

    @Override
    public int getDefaultFixedFontSize() {
        return mWebSettings.getDefaultFixedFontSize();
    }

    @Override
    public int getDefaultFontSize() {
        return mWebSettings.getDefaultFontSize();
    }

    @Override
    public String getDefaultTextEncodingName() {
        return mWebSettings.getDefaultTextEncodingName();
    }

    @Deprecated
    @Override
    public ZoomDensity getDefaultZoom() {
        return mWebSettings.getDefaultZoom();
    }

    @Override
    public int getDisabledActionModeMenuItems() {
        // The int is the wrapped object's whole flag set, passed back as one value; it is not
        // split into separate items or checked here.
        return mWebSettings.getDisabledActionModeMenuItems();
    }

    @Override
    public boolean getDisplayZoomControls() {
        return mWebSettings.getDisplayZoomControls();
    }

    @Override
    public boolean getDomStorageEnabled() {
        return mWebSettings.getDomStorageEnabled();
    }

    @Override
    public String getFantasyFontFamily() {
        return mWebSettings.getFantasyFontFamily();
    }

    @Override
    public String getFixedFontFamily() {
        return mWebSettings.getFixedFontFamily();
    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return mWebSettings.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    public boolean getJavaScriptEnabled() {
        return mWebSettings.getJavaScriptEnabled();
    }

    @Override
    public LayoutAlgorithm getLayoutAlgorithm() {
        return mWebSettings.getLayoutAlgorithm();
    }

    @Deprecated
    @Override
    public boolean getLightTouchEnabled() {
        return mWebSettings.getLightTouchEnabled();
    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return mWebSettings.getLoadWithOverviewMode();
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return mWebSettings.getLoadsImagesAutomatically();
    }

    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return mWebSettings.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    public int getMinimumFontSize() {
        return mWebSettings.getMinimumFontSize();
    }

    @Override
    public int getMinimumLogicalFontSize() {
        return mWebSettings.getMinimumLogicalFontSize();
    }

    @Override
    public int getMixedContentMode() {
        // Like the cache mode, the mixed-content mode comes back as the wrapped object's raw int
        // constant.
        return mWebSettings.getMixedContentMode();
    }

    @Override
    public boolean getOffscreenPreRaster() {
        return mWebSettings.getOffscreenPreRaster();
    }

    @Deprecated
    @Override
    public PluginState getPluginState() {
        return mWebSettings.getPluginState();
    }

    @Override
    public boolean getSafeBrowsingEnabled() {
        return mWebSettings.getSafeBrowsingEnabled();
    }

    @Override
    public String getSansSerifFontFamily() {
        return mWebSettings.getSansSerifFontFamily();
    }

    @Deprecated
    @Override
    public boolean getSaveFormData() {
        return mWebSettings.getSaveFormData();
    }

    @Deprecated
    @Override
    public boolean getSavePassword() {
        return mWebSettings.getSavePassword();
    }

    @Override
    public String getSerifFontFamily() {
        return mWebSettings.getSerifFontFamily();
    }

    @Override
    public String getStandardFontFamily() {
        return mWebSettings.getStandardFontFamily();
    }

    @Deprecated
    @Override
    public TextSize getTextSize() {
        return mWebSettings.getTextSize();
    }

    @Override
    public int getTextZoom() {
        // The value is not scaled by the wrapper: if the wrapped object reports 100, the caller
        // sees 100.
        return mWebSettings.getTextZoom();
    }

    @Override
    public boolean getUseWideViewPort() {
        return mWebSettings.getUseWideViewPort();
    }

    @Override
    public String getUserAgentString() {
        // Reads the user-agent string currently held by this wrapped instance, which can differ
        // from the static default below once setUserAgentString has been called.
        return mWebSettings.getUserAgentString();
    }

    /**
     * Static, so it hides rather than overrides the platform method and is chosen by the
     * compile-time type. It passes the given Context to WebSettings.getDefaultUserAgent and never
     * touches mWebSettings, so it returns the same string whether or not any wrapper exists.
     */
    public static String getDefaultUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    @Override
    public boolean supportMultipleWindows() {
        return mWebSettings.supportMultipleWindows();
    }

    @Override
    public boolean supportZoom() {
        return mWebSettings.supportZoom();
    }

    @Override
    public void setAllowContentAccess(boolean allow) {
        // Setters forward the argument and add no return value or side effect of their own. Any
        // exception the wrapped object throws reaches the caller unchanged.
        mWebSettings.setAllowContentAccess(allow);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        mWebSettings.setAllowFileAccess(allow);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean allow) {
        mWebSettings.setAllowFileAccessFromFileURLs(allow);
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        mWebSettings.setAllowUniversalAccessFromFileURLs(allow);
    }

    @Override
    public void setAppCacheEnabled(boolean enabled) {
        mWebSettings.setAppCacheEnabled(enabled);
    }

    @Deprecated
    @Override
    public void setAppCacheMaxSize(long appCacheMaxSize) {
        // The long size is passed through without a range check, so a zero or negative value
        // reaches the wrapped object as given.
        mWebSettings.setAppCacheMaxSize(appCacheMaxSize);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        mWebSettings.setAppCachePath(appCachePath);
    }

    @Override
    public void setBlockNetworkImage(boolean block) {
        mWebSettings.setBlockNetworkImage(block);
    }

    @Override
    public void setBlockNetworkLoads(boolean block) {
        mWebSettings.setBlockNetworkLoads(block);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        mWebSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setCacheMode(int mode) {
        // The mode is not checked against the platform's cache constants; any int, valid or not,
        // reaches the wrapped object as it is.
        mWebSettings.setCacheMode(mode);
    }

    @Override
    public void setCursiveFontFamily(String font) {
        mWebSettings.setCursiveFontFamily(font);
    }

    @Override
    public void setDatabaseEnabled(boolean enabled) {
        mWebSettings.setDatabaseEnabled(enabled);
    }

    @Deprecated
    @Override
    public void setDatabasePath(String databasePath) {
        mWebSettings.setDatabasePath(databasePath);
    }

    @Override
    public void setDefaultFixedFontSize(int size) {
        // Font sizes go through without clamping, so any range limit comes only from the wrapped
        // object.
        mWebSettings.setDefaultFixedFontSize(size);
    }

    @Override
    public void setDefaultFontSize(int size) {
        mWebSettings.setDefaultFontSize(size);
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        mWebSettings.setDefaultTextEncodingName(encoding);
    }

    @Deprecated
    @Override
    public void setDefaultZoom(ZoomDensity zoom) {
        mWebSettings.setDefaultZoom(zoom);
    }

    @Override
    public void setDisabledActionModeMenuItems(int menuItems) {
        // The flag set is forwarded as one int, so callers combine the menu-item flags themselves
        // before calling.
        mWebSettings.setDisabledActionModeMenuItems(menuItems);
    }

    @Override
    public void setDisplayZoomControls(boolean enabled) {
        mWebSettings.setDisplayZoomControls(enabled);
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        mWebSettings.setDomStorageEnabled(enabled);
    }

    @Deprecated
    @Override
    public void setEnableSmoothTransition(boolean enable) {
        mWebSettings.setEnableSmoothTransition(enable);
    }

    @Override
    public void setFantasyFontFamily(String font) {
        mWebSettings.setFantasyFontFamily(font);
    }

    @Override
    public void setFixedFontFamily(String font) {
        mWebSettings.setFixedFontFamily(font);
    }

    @Deprecated
    @Override
    public void setGeolocationDatabasePath(String databasePath) {
        mWebSettings.setGeolocationDatabasePath(databasePath);
    }

    @Override
    public void setGeolocationEnabled(boolean enabled) {
        mWebSettings.setGeolocationEnabled(enabled);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        mWebSettings.setJavaScriptEnabled(enabled);
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        // The enum value, including null if a caller passes it, is handed on; the wrapper does not
        // choose a fallback layout.
        mWebSettings.setLayoutAlgorithm(algorithm);
    }

    @Deprecated
    @Override
    public void setLightTouchEnabled(boolean enabled) {
        mWebSettings.setLightTouchEnabled(enabled);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        mWebSettings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        mWebSettings.setLoadsImagesAutomatically(flag);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        mWebSettings.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setMinimumFontSize(int size) {
        mWebSettings.setMinimumFontSize(size);
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {
        mWebSettings.setMinimumLogicalFontSize(size);
    }

    @Override
    public void setMixedContentMode(int mode) {
        // The mode int is forwarded without validation, just as getMixedContentMode returns it
        // without translation.
        mWebSettings.setMixedContentMode(mode);
    }

    @Override
    public void setNeedInitialFocus(boolean flag) {
        mWebSettings.setNeedInitialFocus(flag);
    }

    @Override
    public void setOffscreenPreRaster(boolean enabled) {
        mWebSettings.setOffscreenPreRaster(enabled);
    }

    @Deprecated
    @Override
    public void setPluginState(PluginState state) {
        mWebSettings.setPluginState(state);
    }

    @Deprecated
    @Override
    public void setRenderPriority(RenderPriority priority) {
        mWebSettings.setRenderPriority(priority);
    }

    @Override
    public void setSafeBrowsingEnabled(boolean enabled) {
        mWebSettings.setSafeBrowsingEnabled(enabled);
    }

    @Override
    public void setSansSerifFontFamily(String font) {
        mWebSettings.setSansSerifFontFamily(font);
    }

    @Deprecated
    @Override
    public void setSaveFormData(boolean save) {
        mWebSettings.setSaveFormData(save);
    }

    @Deprecated
    @Override
    public void setSavePassword(boolean save) {
        mWebSettings.setSavePassword(save);
    }

    @Override
    public void setSerifFontFamily(String font) {
        mWebSettings.setSerifFontFamily(font);
    }

    @Override
    public void setStandardFontFamily(String font) {
        mWebSettings.setStandardFontFamily(font);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        mWebSettings.setSupportMultipleWindows(support);
    }

    @Override
    public void setSupportZoom(boolean support) {
        mWebSettings.setSupportZoom(support);
    }

    @Deprecated
    @Override
    public void setTextSize(TextSize textSize) {
        mWebSettings.setTextSize(textSize);
    }

    @Override
    public void setTextZoom(int textZoom) {
        // For example, setTextZoom(150) hands 150 to the wrapped object, and a later getTextZoom()
        // through this wrapper asks that same object, so it reports whatever the wrapped object
        // stored.
        mWebSettings.setTextZoom(textZoom);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        mWebSettings.setUseWideViewPort(use);
    }

    @Override
    public void setUserAgentString(String ua) {
        // The string, including null, is forwarded; getUserAgentString afterwards reads back from
        // the wrapped object rather than from a copy kept here.
        mWebSettings.setUserAgentString(ua);
    }

    // Abstract in the SDK 35 WebSettings (hidden and newer members), forwarded like the rest.

    @Override
    public boolean getNavDump() {
        // These members keep the same pass-through rule as the rest, so each one only forwards its
        // argument to mWebSettings or returns its answer.
        return mWebSettings.getNavDump();
    }

    @Override
    public void setNavDump(boolean enabled) {
        mWebSettings.setNavDump(enabled);
    }

    @Override
    public boolean getPluginsEnabled() {
        return mWebSettings.getPluginsEnabled();
    }

    @Override
    public void setPluginsEnabled(boolean flag) {
        mWebSettings.setPluginsEnabled(flag);
    }

    @Override
    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        return mWebSettings.getUseWebViewBackgroundForOverscrollBackground();
    }

    @Override
    public void setUseWebViewBackgroundForOverscrollBackground(boolean view) {
        mWebSettings.setUseWebViewBackgroundForOverscrollBackground(view);
    }

    @Override
    public int getUserAgent() {
        return mWebSettings.getUserAgent();
    }

    @Override
    public void setUserAgent(int ua) {
        // The int is forwarded as given; its meaning and any valid range are decided by the
        // wrapped object.
        mWebSettings.setUserAgent(ua);
    }

    @Override
    public boolean getAcceptThirdPartyCookies() {
        return mWebSettings.getAcceptThirdPartyCookies();
    }

    @Override
    public void setAcceptThirdPartyCookies(boolean accept) {
        // Cookie acceptance is set on the wrapped object only; the wrapper keeps no separate flag,
        // so getAcceptThirdPartyCookies always reflects the wrapped object.
        mWebSettings.setAcceptThirdPartyCookies(accept);
    }

    @Override
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
        return mWebSettings.getVideoOverlayForEmbeddedEncryptedVideoEnabled();
    }

    @Override
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean flag) {
        // The last forward in the class; like all the others, it returns nothing of its own and
        // has no effect beyond the call to mWebSettings.
        mWebSettings.setVideoOverlayForEmbeddedEncryptedVideoEnabled(flag);
    }
}
