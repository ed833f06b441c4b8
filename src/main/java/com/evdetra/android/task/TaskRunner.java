/*
 * Runs a Task on the shared worker pool and then its TaskCallback on the main looper, passing one
 * map from doInBackground to onComplete.
 */
package com.evdetra.android.task;

import android.os.Handler;

import com.evdetra.android.handler.MainHandler;
import com.evdetra.android.thread.ThreadPools;

import java.util.HashMap;

public final class TaskRunner {

    public static final TaskRunner instance = new TaskRunner();

    public final Handler handler = MainHandler.instance.handler;

    /**
     * Runs the task on a worker, then the callback on the main thread with the same map.
     */
    public final void execute(final Task task, final TaskCallback callback) {
        ThreadPools.worker.execute(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, Object> params = new HashMap<>();
                task.doInBackground(params);
                if (callback != null) {
                    // Set before posting so that getResult inside onComplete reads this task's
                    // result; if doInBackground throws, nothing is posted.
                    callback.task = task;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(params);
                        }
                    });
                }
            }
        });
    }

    public final void post(final TaskCallback callback) {
        // The task field is left as it is, so getResult gives null unless the callback was earlier
        // passed to execute.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(new HashMap<String, Object>());
            }
        });
    }
}
