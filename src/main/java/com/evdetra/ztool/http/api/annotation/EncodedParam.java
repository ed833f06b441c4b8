/*
 * Marks a parameter sent as a name=value pair, URL-encoded in UTF-8 unless encoded is false, or
 * used as body text.
 */
package com.evdetra.ztool.http.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface EncodedParam {
    public String name() default "key";
    public boolean encoded() default true;
}
