/*
 * Marks a parameter whose value is added, unencoded, as a request header called name.
 */
package com.evdetra.ztool.http.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface RawParam {
    public String name() default "key";
}
