/*
 * Contract for a host that exposes a BridgeHandler and accepts a ready flag.
 */
package com.jalvelio.webproject.fragment;

import com.jalvelio.webproject.util.bridge.BridgeHandler;

public interface BridgeHost {
    void setReady(boolean ready);

    BridgeHandler getBridge();
}
