/*
 * Fixed request headers for a proxy method, each written as Name:Value with exactly one colon.
 */
package com.evdetra.ztool.http.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Headers {
    public String[] headers();
}
