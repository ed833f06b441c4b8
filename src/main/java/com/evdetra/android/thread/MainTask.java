package com.evdetra.android.thread;

import java.util.HashMap;

/**
 * A step run on the main thread.
 */
public interface MainTask {
    void run(HashMap<String, Object> map);
}
