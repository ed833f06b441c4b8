// Stand-in for the Tencent X5 WebView (not served; a browser engine): a view that keeps the url it
// loads, its settings, clients, download listener and JS objects. It renders nothing.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebView extends FrameLayout {
    private final WebSettings settings = new WebSettings();
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private final List<String> loadedUrls = new ArrayList<>();
    private String url;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private DownloadListener downloadListener;
    private boolean horizontalScrollbarOverlay;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A "javascript:" url runs in the shown page, so the page's url stays.
    public void loadUrl(String url) {
        loadedUrls.add(url);
        if (!url.startsWith("javascript:")) {
            this.url = url;
        }
    }

    public String getUrl() {
        return url;
    }

    // Every url given to loadUrl, scripts included, oldest first.
    public List<String> getLoadedUrls() {
        return loadedUrls;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public void setHorizontalScrollbarOverlay(boolean overlay) {
        horizontalScrollbarOverlay = overlay;
    }

    public boolean overlayHorizontalScrollbar() {
        return horizontalScrollbarOverlay;
    }

    // The X5 core is not present, so there is no extension (as when X5 falls back to the system).
    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    // The stand-in keeps no cache, back list or form data; nothing to clear.
    public void clearCache(boolean includeDiskFiles) {
    }

    public void clearHistory() {
    }

    public void clearFormData() {
    }
}
