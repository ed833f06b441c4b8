/*
 * Builds a two-step chain: each setter stores one step, replacing any earlier one, and start runs
 * the steps in order with a fresh map for each start.
 */
package com.evdetra.android.thread.task;

import com.evdetra.android.handler.MainHandler;
import com.evdetra.android.thread.MainTask;
import com.evdetra.android.thread.WorkTask;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Runs the background step on the executor, then the next step on the main thread; both share one
 * map.
 */
public final class AsyncChain {

    private WorkTask background;
    private MainTask then;

    public final AsyncChain background(WorkTask step) {
        this.background = step;
        return this;
    }

    public final AsyncChain then(MainTask step) {
        this.then = step;
        return this;
    }

    public final void start(Executor executor) {
        // Each start gets its own map, so the values the background step puts are seen by the then
        // step of the same start.
        final HashMap<String, Object> map = new HashMap<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (background != null) {
                    background.run(map);
                }
                // Posted only after background returns; a null step is skipped.
                if (then != null) {
                    MainHandler.instance.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            then.run(map);
                        }
                    });
                }
            }
        });
    }
}
