package com.evdetra.ztool.http;

import java.io.InputStream;

/**
 * Gets the status and the error body of a response that is not 2xx.
 */
public interface ErrorHandler {
    void onError(int code, InputStream stream);
}
