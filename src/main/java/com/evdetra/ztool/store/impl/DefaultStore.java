package com.evdetra.ztool.store.impl;

import com.evdetra.ztool.store.Store;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;

/**
 * Store over Gson; text that does not parse gives null (or adds nothing).
 */
public final class DefaultStore implements Store {

    private final Gson gson = new Gson();

    @Override
    public <T> T get(String json, Class<T> valueClass) {
        try {
            return gson.fromJson(json, valueClass);
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Adds each element of a JSON array to the collection.
     */
    @Override
    public <T> void populate(String json, Class<T> valueType, Collection<T> collection) {
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                collection.add(gson.fromJson(e, valueType));
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
