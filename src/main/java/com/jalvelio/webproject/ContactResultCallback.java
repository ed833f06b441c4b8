/*
 * Forwards a contact result to the web page by casting the message to a DataNode and passing its
 * text to the bridge's "contact" handler.
 */
package com.jalvelio.webproject;

import com.jalvelio.webproject.util.bridge.BridgeHandler;
import com.evdetra.ztool.callback.ResultCallback;
import com.evdetra.ztool.data.tree.node.DataNode;

public final class ContactResultCallback implements ResultCallback {
    final MainActivity activity;

    public ContactResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object message) {
        DataNode param = (DataNode) message;
        // When the web fragment or its bridge is absent, the result is dropped without error.
        if (activity.webFragment != null) {
            BridgeHandler bridge = activity.webFragment.getBridge();
            if (bridge != null) {
                bridge.callHandler("contact", param.toString());
            }
        }
    }
}
