// Stand-in for the Tencent X5 WebViewClient (not served): the callbacks the app overrides.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }

    // false: the WebView loads the url itself.
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
