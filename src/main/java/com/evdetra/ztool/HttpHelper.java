package com.evdetra.ztool;

import com.evdetra.ztool.http.HttpRequest;

public final class HttpHelper {

    /**
     * One GET; the body as text, or null when there is no 2xx body.
     */
    public static String get(String url, String encoding) {
        return new HttpRequest(url).asString(encoding);
    }
}
