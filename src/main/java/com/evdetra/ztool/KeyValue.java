package com.evdetra.ztool;

/**
 * One name and value pair, used for query parameters and headers.
 */
public final class KeyValue {

    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
