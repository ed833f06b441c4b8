/*
 * Marks a proxy method sent as POST to url. With multipart the upload parts are sent; otherwise
 * bodyType picks a form, text or stream body.
 */
package com.evdetra.ztool.http.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PostRequest {
    public String url();
    public int bodyType() default 10;
    public boolean multipart() default false;
}
