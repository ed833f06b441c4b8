/*
 * Adapts an X5 WebView to BridgeHandler by loading the javascript: url that JsCallUtil builds, so
 * arguments arrive quoted and escaped.
 */
package com.jalvelio.webproject.util.bridge;

import com.jalvelio.webproject.util.JsCallUtil;
import com.tencent.smtt.sdk.WebView;

public final class WebViewBridge implements BridgeHandler {
    private final WebView webView;

    public WebViewBridge(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void callHandler(String function, String... args) {
        webView.loadUrl(JsCallUtil.build(function, args));
    }
}
