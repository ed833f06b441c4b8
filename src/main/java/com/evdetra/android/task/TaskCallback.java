package com.evdetra.android.task;

import java.util.HashMap;

/**
 * Runs on the main thread after its task.
 */
public abstract class TaskCallback {

    Task task;

    public abstract void onComplete(HashMap<String, Object> params);

    /**
     * The task's result; null for a callback that was only posted.
     */
    public final Object getResult() {
        return task == null ? null : task.getResult();
    }
}
