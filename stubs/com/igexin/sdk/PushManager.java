// Stand-in for the Getui push SDK's PushManager (com.igexin, not served): keeps the context it is
// started with.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private Context context;
    private boolean initialized;

    public static PushManager getInstance() {
        return instance;
    }

    public void preInit(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        initialized = true;
    }
}
