package com.evdetra.ztool.message.center;

import com.evdetra.ztool.message.Message;
import com.evdetra.ztool.message.center.handler.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handlers by key. A sticky message is kept, the last one per key, and handed to handlers added
 * later for that key.
 */
public abstract class MessageCenter {

    private final HashMap<String, ArrayList<MessageHandler>> handlers = new HashMap<>();
    private final HashMap<String, Message> stickyMessages = new HashMap<>();

    /**
     * Binds the object's annotated methods.
     */
    public abstract void register(Object obj);

    public abstract void unregister(Object obj);

    public synchronized void register(MessageHandler handler) {
        addHandler(handler.key, handler);
    }

    public synchronized void unregister(MessageHandler handler) {
        removeHandler(handler.key, handler);
    }

    public synchronized void addHandler(String key, MessageHandler handler) {
        ArrayList<MessageHandler> list = handlers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(key, list);
        }
        list.add(handler);
        Message sticky = stickyMessages.get(key);
        if (sticky != null) {
            handler.invoke(sticky);
        }
    }

    public synchronized void removeHandler(String key, MessageHandler handler) {
        ArrayList<MessageHandler> list = handlers.get(key);
        if (list != null) {
            list.remove(handler);
            if (list.isEmpty()) {
                handlers.remove(key);
            }
        }
    }

    public void send(String key, Object data, boolean sticky) {
        Message message = new Message(key, data);
        ArrayList<MessageHandler> list;
        synchronized (this) {
            if (sticky) {
                stickyMessages.put(key, message);
            }
            list = handlers.containsKey(key) ? new ArrayList<>(handlers.get(key)) : new ArrayList<MessageHandler>();
        }
        for (MessageHandler handler : list) {
            handler.invoke(message);
        }
    }

    /**
     * A message with no data.
     */
    public void sendSignal(String key) {
        send(key, null, false);
    }

    /**
     * For EventCode handlers, whose key is the code.
     */
    public void post(int code, Object data) {
        send(String.valueOf(code), data, false);
    }

    @Override
    public String toString() {
        return "MessageCenter{handlers=" + handlers + ", sticky=" + stickyMessages.keySet() + '}';
    }
}
