/*
 * Keeps one static proxy for the NongJiApi interface, built by RequestProxyFactory with an
 * interceptor whose beforeExecute adds an authToken header to the request.
 */
package com.jalvelio.webproject;

import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.http.EmptyRequestInterceptor;
import com.evdetra.ztool.http.ParamFactory;
import com.evdetra.ztool.http.api.annotation.RequestProxyFactory;

public final class NongJiApiHolder {
    public static NongJiApi api = RequestProxyFactory.create(NongJiApi.class, new EmptyRequestInterceptor() {
        @Override
        public void beforeExecute(HttpRequest request) {
            request.addHeaders(ParamFactory.newParam("authToken", "token"));
        }
    });
}
