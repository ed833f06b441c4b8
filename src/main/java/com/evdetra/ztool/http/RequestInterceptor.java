/*
 * Hook that HttpRequest runs before each send, receiving the request.
 */
package com.evdetra.ztool.http;

public interface RequestInterceptor {
    public void beforeExecute(HttpRequest request);
}
