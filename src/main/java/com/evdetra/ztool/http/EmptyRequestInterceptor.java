/*
 * Interceptor that leaves every request unchanged, for callers needing none.
 */
package com.evdetra.ztool.http;

public class EmptyRequestInterceptor implements RequestInterceptor {
    @Override
    public void beforeExecute(HttpRequest request) {
        
    }
}
