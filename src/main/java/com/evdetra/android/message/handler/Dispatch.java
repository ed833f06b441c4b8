/*
 * Marks which thread a handler method runs on; runtime retention lets the scanners read it through
 * reflection.
 */
package com.evdetra.android.message.handler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Dispatch {

    public static enum DispatchMode {
        MAIN, WORK
    }


    DispatchMode mode() default DispatchMode.MAIN;

}
