package com.evdetra.ztool.data;

/**
 * Filled later, e.g. with a response header value.
 */
public final class ValueHolder {
    public String value;
}
