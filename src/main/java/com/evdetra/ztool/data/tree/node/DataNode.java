package com.evdetra.ztool.data.tree.node;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON value: an object, text, number, boolean or null. toString gives its JSON text.
 */
public final class DataNode {

    private final Object value;

    public final Writer writer = new Writer();
    public final Reader reader = new Reader();

    private DataNode(Object value) {
        this.value = value == null ? JSONObject.NULL : value;
    }

    public static DataNode newObject() {
        return new DataNode(new JSONObject());
    }

    public static DataNode nullValue() {
        return new DataNode(JSONObject.NULL);
    }

    /**
     * Text that is not JSON gives a null value.
     */
    public static DataNode parse(String text) {
        try {
            return new DataNode(new JSONTokener(text).nextValue());
        } catch (JSONException | NullPointerException e) {
            return nullValue();
        }
    }

    @Override
    public String toString() {
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }

    /**
     * Puts values into an object node under key.
     */
    public final class Writer {

        public String key;

        public final void put(Object v) {
            try {
                ((JSONObject) value).put(key, v instanceof DataNode ? ((DataNode) v).value : v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final class Reader {

        /**
         * A missing key, or a node that is not an object, gives a null value.
         */
        public final DataNode get(String key) {
            if (value instanceof JSONObject) {
                return new DataNode(((JSONObject) value).opt(key));
            }
            return nullValue();
        }

        public final String asString() {
            return value == JSONObject.NULL ? null : String.valueOf(value);
        }

        public final int asInt(int def) {
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }
}
