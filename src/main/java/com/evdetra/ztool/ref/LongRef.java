/*
 * A mutable long holder that lets a callee or lambda update a number its caller reads.
 */
package com.evdetra.ztool.ref;

public final class LongRef {
    public long value;
}
