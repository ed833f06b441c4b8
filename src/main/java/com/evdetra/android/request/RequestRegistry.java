package com.evdetra.android.request;

import java.util.HashMap;

/**
 * Values handed to a screen that is started later, under a token the screen gets in its intent.
 */
public final class RequestRegistry {

    public static final RequestRegistry instance = new RequestRegistry();

    private static int counter = 0;

    public final HashMap<String, HashMap<String, Object>> pending = new HashMap<>();

    /**
     * A new token for a request to cls.
     */
    public static synchronized String keyFor(Class<?> cls) {
        counter++;
        return cls.getName() + "#" + counter;
    }

    public final synchronized void put(String token, String key, Object value) {
        HashMap<String, Object> map = pending.get(token);
        if (map == null) {
            map = new HashMap<>();
            pending.put(token, map);
        }
        map.put(key, value);
    }
}
