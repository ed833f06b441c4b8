package com.evdetra.android.thread;

import java.util.HashMap;

/**
 * A step run on a worker thread.
 */
public interface WorkTask {
    void run(HashMap<String, Object> map);
}
