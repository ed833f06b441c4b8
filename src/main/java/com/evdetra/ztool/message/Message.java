package com.evdetra.ztool.message;

/**
 * One message: its key and the data handed to the handler method.
 */
public final class Message {

    public final String key;
    public final Object data;

    public Message(String key, Object data) {
        this.key = key;
        this.data = data;
    }
}
