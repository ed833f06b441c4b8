package com.jalvelio.webproject.util;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequest;
import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.fragment.BaseWebFragment;
import com.jalvelio.webproject.fragment.BaseWebFragmentX5;
import com.jalvelio.webproject.util.bridge.BridgeHandler;
import com.evdetra.android.Logger;

/**
 * The page's "android" object. Through Constants it also offers the WeChat functions.
 */
public class AndroidJsObject extends Constants {
    public BridgeHandler bridge;
    private Fragment fragment;

    public AndroidJsObject() {
    }

    /**
     * Requests that need a permission go through the host activity's helpers, so the fragment's
     * PermissionRequest is not kept here.
     */
    public AndroidJsObject(Fragment fragment, PermissionRequest permissionRequest) {
        this.fragment = fragment;
    }

    /**
     * The page answers the probe run after each load: true when it defines leftBack, so the Back
     * key is handed to the page.
     */
    @JavascriptInterface
    public void handleBack(boolean handled) {
        if (fragment instanceof BaseWebFragment) {
            ((BaseWebFragment) fragment).needsReload = handled;
        } else if (fragment instanceof BaseWebFragmentX5) {
            ((BaseWebFragmentX5) fragment).pageReady = handled;
        }
    }

    /**
     * The page's requests: the type is the key of a JsMethod handler on Analytics.nameBus, data
     * its argument (handlers without a parameter ignore it).
     */
    @JavascriptInterface
    public void sendMessage(String type, String data) {
        Logger.log("fromWeb:" + type + "," + data);
        if (TextUtils.isEmpty(type)) {
            return;
        }
        Analytics.nameBus.send(type, data, false);
    }

    public void notifyImei(String imei) {
        if (bridge != null) {
            bridge.callHandler("onGetImei", imei);
        } else {
            Logger.log("notifyImei.bridge is null");
        }
    }
}
