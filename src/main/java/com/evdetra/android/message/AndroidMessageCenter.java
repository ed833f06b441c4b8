/*
 * Registers an object's methods as message handlers through PlainHandlerScanner. It keeps the
 * scanner for each object so that exactly the same handlers can be removed later.
 */
package com.evdetra.android.message;

import com.evdetra.android.message.handler.PlainHandlerScanner;
import com.evdetra.ztool.message.center.MessageCenter;
import com.evdetra.ztool.message.center.handler.MessageHandler;

import java.util.HashMap;

/**
 * 通过注册Object对象
 * 进行方法注解的事件传递
 */
public class AndroidMessageCenter extends MessageCenter {

    /**
     * Keyed by the registered object through its equals and hashCode; the scanner's list is what
     * unregister removes.
     */
    private HashMap<Object, PlainHandlerScanner> handlerMap = new HashMap<>();


    /**
     * 根据注解扫描对象的方法
     * 并将扫描到的方法注册到Map中
     */
    @Override
    public synchronized void register(Object obj) {

        // Dropping any earlier registration first means that registering the same object twice
        // leaves one set of handlers, not two.
        unregister(obj);

        PlainHandlerScanner scanner = new PlainHandlerScanner(obj);
        for (MessageHandler hand : scanner.handlers) {
            addHandler(hand.key, hand);
        }
        handlerMap.put(obj, scanner);
    }


    /**
     * 解除注册的对象的注解绑定的方法
     */
    @Override
    public synchronized void unregister(Object obj) {

        // An object that was never registered is ignored.
        if (!handlerMap.containsKey(obj)) {
            return;
        }

        PlainHandlerScanner scanner = handlerMap.get(obj);
        for (MessageHandler hand : scanner.handlers) {
            removeHandler(hand.key, hand);
        }
        handlerMap.remove(obj);
    }


    @Override
    public String toString() {
        String str = "ZMessageCenterAndroidStr{" +
                "annaHandlerMap=" + handlerMap +
                '}';
        return str + super.toString();
    }
}
