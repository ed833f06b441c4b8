/*
 * Uses the same register and unregister flow as AndroidMessageCenter, but scans with
 * AnnotatedHandlerScanner, so methods marked OnType also become handlers.
 */
package com.evdetra.android.message;

import com.evdetra.android.message.handler.AnnotatedHandlerScanner;
import com.evdetra.ztool.message.center.handler.MessageHandler;

import java.util.HashMap;

public final class ClassMessageCenter extends AndroidMessageCenter {

    /**
     * Hides the parent's map of the same name. Because register and unregister are both
     * overridden, only this map is ever filled, and the parent's map stays empty.
     */
    private HashMap<Object, AnnotatedHandlerScanner> handlerMap = new HashMap<>();


    @Override
    public final synchronized void register(Object obj) {

        unregister(obj);

        AnnotatedHandlerScanner scanner = new AnnotatedHandlerScanner(obj);
        for (MessageHandler hand : scanner.handlers) {
            addHandler(hand.key, hand);
        }
        handlerMap.put(obj, scanner);
    }


    @Override
    public final synchronized void unregister(Object obj) {

        if (!handlerMap.containsKey(obj)) {
            return;
        }

        AnnotatedHandlerScanner scanner = handlerMap.get(obj);
        for (MessageHandler hand : scanner.handlers) {
            removeHandler(hand.key, hand);
        }
        handlerMap.remove(obj);
    }


    @Override
    public final String toString() {
        // Prints the parent's text, then this map on a new line.
        return super.toString() +
                "\r\n" +
                "ZMessageCenterCla{" +
                "annaHandlerMapCla=" + handlerMap +
                '}';
    }
}
