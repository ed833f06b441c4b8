/*
 * Keeps a step's result and a done flag under fixed keys in a map the caller owns, so whoever
 * holds the same map can read them.
 */
package com.evdetra.ztool.result;

import java.util.HashMap;

/**
 * Keeps a step's result and a done mark in a shared map.
 */
public final class MapResult {

    public static final MapResult INSTANCE = new MapResult();

    private static final String KEY_RESULT = "result";
    private static final String KEY_DONE = "done";

    public final void putResult(HashMap map, Object result) {
        map.put(KEY_RESULT, result);
    }

    public final Object getResult(HashMap map) {
        return map.get(KEY_RESULT);
    }

    public final void markDone(HashMap map) {
        map.put(KEY_DONE, Boolean.TRUE);
    }

    public final boolean isDone(HashMap map) {
        // Comparing against Boolean.TRUE gives false when the key is absent or holds any other
        // value.
        return Boolean.TRUE.equals(map.get(KEY_DONE));
    }
}
