package com.evdetra.ztool.store;

import java.util.Collection;

/**
 * Turns objects into JSON text and back.
 */
public interface Store {

    <T> T get(String json, Class<T> valueClass);

    String toJson(Object obj);

    <T> void populate(String json, Class<T> valueType, Collection<T> collection);
}
