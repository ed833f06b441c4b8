package com.evdetra.android.thread;

import com.evdetra.android.handler.MainHandler;

import java.util.HashMap;

/**
 * Posts a step to the main thread or a worker; either way it runs later.
 */
public final class TaskDispatcher {

    public static final TaskDispatcher instance = new TaskDispatcher();

    public final void runOnMain(final MainTask task) {
        MainHandler.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                task.run(new HashMap<String, Object>());
            }
        });
    }

    public final void runOnWorker(final WorkTask task) {
        ThreadPools.worker.execute(new Runnable() {
            @Override
            public void run() {
                task.run(new HashMap<String, Object>());
            }
        });
    }
}
