// Stand-in for the Tencent X5 WebSettings (not served): keeps the values it is given (unset ones
// read as false / 0 / null).
package com.tencent.smtt.sdk;

/**
 * Settings only store values here, and unset ones start where the platform WebSettings, which X5
 * follows, does not: there supportZoom and loadsImagesAutomatically start true and the cache mode
 * starts at LOAD_DEFAULT (-1).
 */
public class WebSettings {
    public static final int LOAD_NO_CACHE = 2;

    /**
     * Only one constant, while the library's LayoutAlgorithm also has NORMAL and SINGLE_COLUMN
     * among others.
     */
    public enum LayoutAlgorithm { NARROW_COLUMNS }

    /**
     * The library's PluginState also has ON and OFF.
     */
    public enum PluginState { ON_DEMAND }

    private boolean javaScriptEnabled;
    private boolean javaScriptCanOpenWindowsAutomatically;
    private boolean allowFileAccess;
    private LayoutAlgorithm layoutAlgorithm;
    private boolean supportZoom;
    private boolean builtInZoomControls;
    private boolean useWideViewPort;
    private boolean supportMultipleWindows;
    private boolean databaseEnabled;
    private boolean appCacheEnabled;
    private boolean domStorageEnabled;
    private boolean geolocationEnabled;
    private long appCacheMaxSize;
    private PluginState pluginState;
    private int cacheMode;
    private boolean loadsImagesAutomatically;
    private boolean blockNetworkImage;

    public void setJavaScriptEnabled(boolean flag) { javaScriptEnabled = flag; }
    public boolean getJavaScriptEnabled() { return javaScriptEnabled; }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) { javaScriptCanOpenWindowsAutomatically = flag; }
    public boolean getJavaScriptCanOpenWindowsAutomatically() { return javaScriptCanOpenWindowsAutomatically; }

    public void setAllowFileAccess(boolean allow) { allowFileAccess = allow; }
    public boolean getAllowFileAccess() { return allowFileAccess; }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) { layoutAlgorithm = algorithm; }
    public LayoutAlgorithm getLayoutAlgorithm() { return layoutAlgorithm; }

    public void setSupportZoom(boolean support) { supportZoom = support; }
    public boolean supportZoom() { return supportZoom; }

    public void setBuiltInZoomControls(boolean enabled) { builtInZoomControls = enabled; }
    public boolean getBuiltInZoomControls() { return builtInZoomControls; }

    public void setUseWideViewPort(boolean use) { useWideViewPort = use; }
    public boolean getUseWideViewPort() { return useWideViewPort; }

    public void setSupportMultipleWindows(boolean support) { supportMultipleWindows = support; }
    public boolean supportMultipleWindows() { return supportMultipleWindows; }

    public void setDatabaseEnabled(boolean flag) { databaseEnabled = flag; }
    public boolean getDatabaseEnabled() { return databaseEnabled; }

    public void setAppCacheEnabled(boolean flag) { appCacheEnabled = flag; }
    public boolean getAppCacheEnabled() { return appCacheEnabled; }

    public void setDomStorageEnabled(boolean flag) { domStorageEnabled = flag; }
    public boolean getDomStorageEnabled() { return domStorageEnabled; }

    public void setGeolocationEnabled(boolean flag) { geolocationEnabled = flag; }
    public boolean getGeolocationEnabled() { return geolocationEnabled; }

    public void setAppCacheMaxSize(long size) { appCacheMaxSize = size; }
    public long getAppCacheMaxSize() { return appCacheMaxSize; }

    public void setPluginState(PluginState state) { pluginState = state; }
    public PluginState getPluginState() { return pluginState; }

    public void setCacheMode(int mode) { cacheMode = mode; }
    public int getCacheMode() { return cacheMode; }

    public void setLoadsImagesAutomatically(boolean flag) { loadsImagesAutomatically = flag; }
    public boolean getLoadsImagesAutomatically() { return loadsImagesAutomatically; }

    public void setBlockNetworkImage(boolean flag) { blockNetworkImage = flag; }
    public boolean getBlockNetworkImage() { return blockNetworkImage; }
}
