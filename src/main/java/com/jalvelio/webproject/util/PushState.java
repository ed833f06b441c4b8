package com.jalvelio.webproject.util;

/**
 * Push messages waiting for the page: pending for the web fragments, newMsg for MainActivityOld.
 */
public final class PushState {
    private static final PushState instance = new PushState();

    public volatile boolean pending;
    public volatile boolean newMsg;

    public static PushState getInstance() {
        return instance;
    }
}
