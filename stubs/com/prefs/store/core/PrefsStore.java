// Stand-in for PrefsStore (com.prefs.store.core, not served): a named store over SharedPreferences.
package com.prefs.store.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    // Set once by the application before any store is made.
    public static Context context;

    private final SharedPreferences prefs;

    public PrefsStore(String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
