// Stand-in for the Tencent X5 WebChromeClient (not served): the file chooser callbacks.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    // false: not handled, the page gets no file.
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }

    public abstract static class FileChooserParams {
        public abstract String[] getAcceptTypes();

        public abstract boolean isCaptureEnabled();
    }
}
