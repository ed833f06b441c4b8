/*
 * Marks a parameter that receives response headers: a Map gets all of them, and a ValueHolder gets
 * value index of header name.
 */
package com.evdetra.ztool.http.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface MapParam {
    public String name() default "";
    public int index() default 0;
}
