/*
 * One-method callback that receives a result as a plain Object.
 */
package com.evdetra.ztool.callback;

public interface ResultCallback {
    void onResult(Object result);
}
