/*
 * A static facade that forwards JSON parsing, serialization and collection filling to one shared
 * DefaultStore instance; no method here reads the public enabled flag.
 */
package com.evdetra.ztool;

import com.evdetra.ztool.store.Store;
import com.evdetra.ztool.store.impl.DefaultStore;

import java.util.Collection;

public final class Cache {
    public static boolean enabled = false;
    private static Store backend = new DefaultStore();
    public static <T> T get(String json, Class<T> valueClass) {
        return backend.get(json,valueClass);
    }
    public static String toJson(Object obj) {
        return backend.toJson(obj);
    }
    public static <T> void populate(String json, Class<T> valueType, Collection<T> collection){
        backend.populate(json,valueType,collection);
    }
}
