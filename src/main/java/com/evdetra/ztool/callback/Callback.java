/*
 * Generic one-method callback that receives a single typed value.
 */
package com.evdetra.ztool.callback;

public interface Callback<T> {
    void invoke(T value);
}
