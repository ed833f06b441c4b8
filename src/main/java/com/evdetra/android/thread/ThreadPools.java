/*
 * Holds one shared cached thread pool that worker-side code submits to.
 */
package com.evdetra.android.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {

    public static final ExecutorService worker = Executors.newCachedThreadPool();
}
