// Stand-in for AgentWeb's default UI controller (not served): hides the page while its main frame failed.
package com.just.agentweb;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

public class AgentWebUIControllerImplBase {
    // Set by AgentWeb when it creates the WebView.
    WebView webView;
    // Whether the shown page's main frame failed; AgentWeb sets it and clears it when a page starts.
    protected boolean mainFrameError;

    public void onMainFrameError(WebView view, int errorCode, String description, String failingUrl) {
        view.setVisibility(View.INVISIBLE);
    }

    public void onShowMainFrame() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    public void onShowMessage(String message, String from) {
        if (webView != null) {
            Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
