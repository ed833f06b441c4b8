package com.jalvelio.webproject.util.api;

import com.evdetra.ztool.http.EmptyRequestInterceptor;
import com.evdetra.ztool.http.api.annotation.GetRequest;
import com.evdetra.ztool.http.api.annotation.RequestProxyFactory;

public final class PackListApiHolder {

    public interface PackListApi {
        /**
         * The newest pack of the offline web app as JSON (WebAppModel), null when the server
         * cannot be reached.
         */
        @GetRequest(url = "http://webapp.example/app/packList.json")
        String fetchJson();
    }

    public static PackListApi instance = RequestProxyFactory.create(PackListApi.class, new EmptyRequestInterceptor());
}
