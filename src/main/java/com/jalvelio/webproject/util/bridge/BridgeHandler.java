package com.jalvelio.webproject.util.bridge;

/**
 * Calls a function of the page with string arguments.
 */
public interface BridgeHandler {
    void callHandler(String function, String... args);
}
