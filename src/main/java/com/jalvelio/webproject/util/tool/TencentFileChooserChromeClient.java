/*
 * Routes the X5 page's file-input requests to a TencentFileChooserHelper, which shows the chooser
 * dialog for the host fragment. Each request stores its callback on the helper and clears the
 * other kind, so only one callback waits at a time. onShowFileChooser uses the multi-file form and
 * openFileChooser the single-uri form.
 */
package com.jalvelio.webproject.util.tool;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evdetra.android.Logger;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 twin of FileChooserChromeClient: the page's file input goes to TencentFileChooserHelper.
 */
public final class TencentFileChooserChromeClient extends WebChromeClient {
    private TencentFileChooserHelper chooserHelper;
    private Fragment hostFragment;

    public TencentFileChooserChromeClient(Fragment fragment, TencentFileChooserHelper helper) {
        chooserHelper = helper;
        hostFragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        chooserHelper.multiUriCallback = filePathCallback;
        chooserHelper.singleUriCallback = null;
        chooserHelper.showChooserDialog(hostFragment, fileChooserParams.isCaptureEnabled());
        Logger.log("x5.fileChooserParams:" + fileChooserParams.isCaptureEnabled());
        // Returning true tells the WebView that filePathCallback will be answered later.
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        chooserHelper.singleUriCallback = uploadMsg;
        chooserHelper.multiUriCallback = null;
        chooserHelper.acceptType = acceptType;
        // Any non-empty capture value lets the chooser dialog offer the camera.
        chooserHelper.showChooserDialog(hostFragment, !TextUtils.isEmpty(capture));
    }
}
