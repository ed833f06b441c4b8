package com.evdetra.ztool;

import com.evdetra.ztool.store.Store;
import com.evdetra.ztool.store.impl.DefaultStore;

import java.util.Collection;

/**
 * Static facade that forwards every call to one DefaultStore shared across the process.
 */
public final class Cache {
    public static boolean enabled = false;
    private static Store backend = new DefaultStore();
    public static <T> T get(String key, Class<T> valueClass) {
        return backend.get(key,valueClass);
    }
    public static String toKey(Object def) {
        return backend.toKey(def);
    }
    public static <T> void populate(String key, Class<T> valueType, Collection<T> collection){
        backend.populate(key,valueType,collection);
    }
}
