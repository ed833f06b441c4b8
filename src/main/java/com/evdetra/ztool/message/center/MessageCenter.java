package com.evdetra.ztool.message.center;

import com.evdetra.ztool.message.Message;
import com.evdetra.ztool.message.center.handler.MessageHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * Handlers by key. A sticky message is kept, the last one per key, and handed to handlers added
 * later for that key: once to each object and method, however often they are registered again.
 */
public abstract class MessageCenter {

    private final HashMap<String, ArrayList<MessageHandler>> handlers = new HashMap<>();
    private final HashMap<String, Message> stickyMessages = new HashMap<>();
    /** Per key, the objects and methods that its kept message has reached. */
    private final HashMap<String, WeakHashMap<Object, HashSet<Method>>> stickyReached = new HashMap<>();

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
        if (sticky != null && firstReach(key, handler)) {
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

    /**
     * Marks the kept message of the key as reached for the handler's object and method; false when
     * it had reached them before.
     */
    private boolean firstReach(String key, MessageHandler handler) {
        WeakHashMap<Object, HashSet<Method>> reached = stickyReached.get(key);
        HashSet<Method> methods = reached.get(handler.target);
        if (methods == null) {
            methods = new HashSet<>();
            reached.put(handler.target, methods);
        }
        return methods.add(handler.method);
    }

    public void send(String key, Object data, boolean sticky) {
        Message message = new Message(key, data);
        ArrayList<MessageHandler> list;
        synchronized (this) {
            list = handlers.containsKey(key) ? new ArrayList<>(handlers.get(key)) : new ArrayList<MessageHandler>();
            if (sticky) {
                stickyMessages.put(key, message);
                stickyReached.put(key, new WeakHashMap<Object, HashSet<Method>>());
                for (MessageHandler handler : list) {
                    firstReach(key, handler);
                }
            }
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
