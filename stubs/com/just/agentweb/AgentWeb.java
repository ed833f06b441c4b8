// Stand-in for the AgentWeb library (not served): a small replacement over android.webkit.WebView.
package com.just.agentweb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

public class AgentWeb {
    private final WebCreator webCreator;
    private final JsAccessEntrace jsAccessEntrace;

    private AgentWeb(WebView webView) {
        webCreator = new WebCreator(webView);
        jsAccessEntrace = new JsAccessEntrace(webView);
    }

    public static CommonBuilder with(Activity activity) {
        return new CommonBuilder(activity);
    }

    public static CommonBuilder with(Fragment fragment) {
        return new CommonBuilder(fragment.getActivity());
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    // Back goes back in the page history while there is one.
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        WebView webView = webCreator.getWebView();
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class CommonBuilder {
        private final Context context;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private android.webkit.WebViewClient webViewClient = new android.webkit.WebViewClient();
        private android.webkit.WebChromeClient webChromeClient;
        private AgentWebUIControllerImplBase uiController = new AgentWebUIControllerImplBase();
        private final Map<String, Object> javascriptInterfaces = new LinkedHashMap<>();

        CommonBuilder(Context context) {
            this.context = context;
        }

        public CommonBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        // No progress bar is drawn: the callers all ask for a transparent one of height 0.
        public CommonBuilder useDefaultIndicator(int color, int height) {
            return this;
        }

        public CommonBuilder setWebViewClient(android.webkit.WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public CommonBuilder setWebChromeClient(android.webkit.WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public CommonBuilder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            uiController = controller;
            return this;
        }

        public CommonBuilder addJavascriptInterface(String name, Object object) {
            javascriptInterfaces.put(name, object);
            return this;
        }

        // Creates the WebView in the parent, with the clients, the UI controller and the JS objects.
        public PreAgentWeb createAgentWeb() {
            // The WebView goes straight into the parent here, while the library wraps it in a
            // layout of its own that also holds its progress bar and error page.
            WebView webView = new WebView(context);
            parent.addView(webView, layoutParams);
            uiController.webView = webView;
            webView.setWebViewClient(new ClientBridge(webViewClient, uiController));
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            for (Map.Entry<String, Object> entry : javascriptInterfaces.entrySet()) {
                webView.addJavascriptInterface(entry.getValue(), entry.getKey());
            }
            return new PreAgentWeb(webView);
        }
    }

    public static class PreAgentWeb {
        private final WebView webView;
        private boolean ready;

        PreAgentWeb(WebView webView) {
            this.webView = webView;
        }

        // The page needs scripts and DOM storage for its JS bridge.
        public PreAgentWeb ready() {
            WebSettings settings = webView.getSettings();
            // This stub switches on only scripts and DOM storage, while the library's default
            // settings also set cache mode, file access, zoom and other options.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            ready = true;
            return this;
        }

        public AgentWeb go(String url) {
            if (!ready) {
                ready();
            }
            if (url != null) {
                webView.loadUrl(url);
            }
            return new AgentWeb(webView);
        }
    }

    public static class WebCreator {
        private final WebView webView;

        WebCreator(WebView webView) {
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }
    }

    public static class JsAccessEntrace {
        private final WebView webView;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        JsAccessEntrace(WebView webView) {
            this.webView = webView;
        }

        // Calls the page function fn with the arguments as quoted strings: javascript:fn('a','b').
        public void quickCallJs(String fn, String... args) {
            StringBuilder js = new StringBuilder("javascript:").append(fn).append('(');
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) {
                        js.append(',');
                    }
                    js.append(quote(args[i]));
                }
            }
            callJs(js.append(')').toString());
        }

        public void callJs(final String js) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                webView.evaluateJavascript(js, null);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(js, null);
                    }
                });
            }
        }

        private static String quote(String value) {
            if (value == null) {
                return "null";
            }
            StringBuilder out = new StringBuilder("'");
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '\\': out.append("\\\\"); break;
                    case '\'': out.append("\\'"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\u2028': out.append("\\u2028"); break;
                    case '\u2029': out.append("\\u2029"); break;
                    default: out.append(c);
                }
            }
            return out.append('\'').toString();
        }
    }

    // Passes every call on to the caller's client and tells the UI controller how the main frame went.
    private static final class ClientBridge extends android.webkit.WebViewClient {
        private final android.webkit.WebViewClient client;
        private final AgentWebUIControllerImplBase controller;

        ClientBridge(android.webkit.WebViewClient client, AgentWebUIControllerImplBase controller) {
            this.client = client;
            this.controller = controller;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            controller.mainFrameError = false;
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
            if (!controller.mainFrameError) {
                controller.onShowMainFrame();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                mainFrameFailed(view, error.getErrorCode(), String.valueOf(error.getDescription()),
                        request.getUrl().toString());
            }
        }

        // Only older WebViews call this form directly; newer ones report through the form above.
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
            mainFrameFailed(view, errorCode, description, failingUrl);
        }

        private void mainFrameFailed(WebView view, int errorCode, String description, String failingUrl) {
            controller.mainFrameError = true;
            controller.onMainFrameError(view, errorCode, description, failingUrl);
        }
    }
}
