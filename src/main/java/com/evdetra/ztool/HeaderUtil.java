package com.evdetra.ztool;

import java.util.List;
import java.util.Map;

public final class HeaderUtil {

    /**
     * The header map as JSON text; the status line stands under the key "null".
     */
    public static String toJson(Map<String, List<String>> headers) {
        return Cache.toJson(headers);
    }
}
