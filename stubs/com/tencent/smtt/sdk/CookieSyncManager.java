// Stand-in for the Tencent X5 CookieSyncManager (not served): cookies are kept in memory, so there is
// nothing to sync; only the instance is kept.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private static CookieSyncManager instance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }
}
