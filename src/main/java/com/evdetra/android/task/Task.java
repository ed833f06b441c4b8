package com.evdetra.android.task;

import java.util.HashMap;

/**
 * Work for TaskRunner's worker; its result is read by the TaskCallback.
 */
public abstract class Task {

    private volatile Object result;

    public abstract void doInBackground(HashMap<String, Object> params);

    public final void setResult(Object result) {
        this.result = result;
    }

    public final Object getResult() {
        return result;
    }
}
