/*
 * A mutable boolean holder that lets a callee or lambda set a flag its caller reads.
 */
package com.evdetra.ztool.ref;

public final class BooleanRef {
    public boolean value;
}
