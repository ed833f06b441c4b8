/*
 * Marks a proxy method that sends HEAD to url and returns the response headers as JSON text.
 */
package com.evdetra.ztool.http.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HeadRequest {
    public String url();
}
