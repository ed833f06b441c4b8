/*
 * Forwards WebView file-upload requests to a shared FileChooserHelper and logs page console
 * output. Each upload entry point stores the WebView's pending callback in the helper and clears
 * the other callback kind, so only one is pending. It then sets or keeps the helper's accept type
 * and asks the helper to show its chooser for the host. The helper later fills that callback from
 * the activity result, or with null when the user backs out. The Lollipop-and-later entry hands
 * over a Uri[] callback, while the three openFileChooser overloads hand over a single-Uri
 * callback.
 */
package com.jalvelio.webproject.util.tool;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.just.agentweb.WebChromeClient;
import com.evdetra.android.Logger;

public final class FileChooserChromeClient extends WebChromeClient {
    private FileChooserHelper chooserHelper;

    private boolean chooserEnabled = false;

    public FileChooserChromeClient(Fragment fragment, FileChooserHelper helper) {
        chooserHelper = helper;
        hostFragment = fragment;
        chooserEnabled = true;
    }

    private Activity hostActivity;
    private Fragment hostFragment;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so WebView does not log it itself as well.
        Logger.log("client:" + consoleMessage.message() + ",line:" + consoleMessage.lineNumber() + ",id:" + consoleMessage.sourceId());
        return true;
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true below means this client has taken over filePathCallback, so the helper
        // has to answer it eventually, with null if nothing is picked. acceptType is not touched
        // on this path, so the helper keeps whatever value the last legacy call stored.
        chooserHelper.multiUriCallback = filePathCallback;
        chooserHelper.singleUriCallback = null;
        // The Activity overload runs when hostActivity is set, otherwise the fragment overload.
        // With neither host, no chooser is opened and the callback stays pending.
        if(hostActivity != null) {
            chooserHelper.showChooserDialog(hostActivity, fileChooserParams.isCaptureEnabled());
        } else if(hostFragment != null) {
            chooserHelper.showChooserDialog(hostFragment, fileChooserParams.isCaptureEnabled());
        }

        Logger.log("fileChooserParams:" + fileChooserParams.getAcceptTypes() + "," +
                fileChooserParams.isCaptureEnabled());
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        chooserHelper.singleUriCallback = uploadMsg;
        chooserHelper.multiUriCallback = null;
        chooserHelper.acceptType = null;
        if(hostActivity != null) {
            chooserHelper.showChooserDialog(hostActivity, false);
        } else if(hostFragment != null) {
            chooserHelper.showChooserDialog(hostFragment, false);
        }
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        chooserHelper.singleUriCallback = uploadMsg;
        chooserHelper.multiUriCallback = null;
        chooserHelper.acceptType = acceptType;
        if(hostActivity != null) {
            chooserHelper.showChooserDialog(hostActivity, false);
        } else if(hostFragment != null) {
            chooserHelper.showChooserDialog(hostFragment, false);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        chooserHelper.singleUriCallback = uploadMsg;
        chooserHelper.multiUriCallback = null;
        chooserHelper.acceptType = acceptType;
        if(hostActivity != null) {
            // Any non-empty capture attribute requests the camera path; a null or empty one opens
            // the file picker.
            chooserHelper.showChooserDialog(hostActivity, !TextUtils.isEmpty(capture));
        } else if(hostFragment != null) {
            chooserHelper.showChooserDialog(hostFragment, !TextUtils.isEmpty(capture));
        }
    }
}
