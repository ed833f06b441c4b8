// Stand-in for the Tencent X5 WebStorage (not served): keeps the origins that have storage.
package com.tencent.smtt.sdk;

import java.util.HashMap;
import java.util.Map;

public class WebStorage {
    private static final WebStorage instance = new WebStorage();

    private final Map<String, Long> quotas = new HashMap<>();

    public static WebStorage getInstance() {
        return instance;
    }

    public synchronized void setQuotaForOrigin(String origin, long quota) {
        quotas.put(origin, quota);
    }

    public synchronized void getOrigins(ValueCallback<Map<String, Long>> callback) {
        callback.onReceiveValue(new HashMap<>(quotas));
    }

    public synchronized void deleteAllData() {
        quotas.clear();
    }
}
