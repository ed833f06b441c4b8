/*
 * Builds KeyValue pairs, optionally URL-encoding key and value with the given charset. If the
 * charset is unsupported, the exception is printed and the pair is returned unencoded.
 */
package com.evdetra.ztool.http;

import com.evdetra.ztool.KeyValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ParamFactory{
    public static KeyValue newParam(String k,String v) {
        return new KeyValue(k,v);
    }
    
    public static KeyValue newEncodedParam(String k,String v,String encoding) {
        try {
            k = URLEncoder.encode(k,encoding);
            v = URLEncoder.encode(v,encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new KeyValue(k,v);
    }
}
