package com.evdetra.ztool.message.center.handler;

import com.evdetra.ztool.message.Message;

import java.lang.reflect.Method;

/**
 * Calls method on target for messages of key, with the data when the method takes a parameter.
 */
public class MessageHandler {

    public final Object target;
    public final String key;
    public final Method method;

    public MessageHandler(Object target, String key, Method method) {
        this.target = target;
        this.key = key;
        this.method = method;
    }

    public void invoke(Message message) {
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(target);
            } else {
                method.invoke(target, message.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return key + "->" + method.getName();
    }
}
