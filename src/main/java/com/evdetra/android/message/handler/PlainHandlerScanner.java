/*
 * Walks the object's public methods and builds one handler for each supported annotation found.
 * The key is the given key, the script name, the code as text, or the method name.
 * AndroidMessageCenter adds the handlers list on register and removes the same entries on
 * unregister.
 */
package com.evdetra.android.message.handler;

import com.evdetra.android.message.invoker.MainInvoker;
import com.evdetra.android.message.invoker.WorkInvoker;
import com.evdetra.ztool.message.center.handler.EventCode;
import com.evdetra.ztool.message.center.handler.JsMethod;
import com.evdetra.ztool.message.center.handler.MessageHandler;
import com.evdetra.ztool.message.center.handler.OnKey;
import com.evdetra.ztool.message.center.handler.OnMethodName;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Like AnnotatedHandlerScanner but without OnType: OnKey, JsMethod, EventCode and OnMethodName
 * produce handlers, one handler per annotation found.
 */
public final class PlainHandlerScanner {

    /**
     * Built once per registration; unregister walks this same list to remove the handlers.
     */
    public ArrayList<MessageHandler> handlers = new ArrayList<>();


    public PlainHandlerScanner(Object obj) {

        handlers.clear();

        Method[] methods = obj.getClass().getMethods();

        for (Method method : methods) {

            // No Dispatch annotation means the main thread.
            boolean is_main = true;
            Dispatch dispatch = method.getAnnotation(Dispatch.class);
            if (dispatch != null) {
                // Only WORK sends the call to a worker thread; MAIN and any other mode keep it on
                // the main thread.
                switch (dispatch.mode()) {
                    case WORK:
                        is_main = false;
                        break;
                    default:
                        is_main = true;
                        break;
                }
            }

            OnKey onKey = method.getAnnotation(OnKey.class);
            if (onKey != null) {
                String name = onKey.key();
                // Makes the method callable even when its declaring class, such as an anonymous
                // class, is not public.
                method.setAccessible(true);
                MessageHandler hand = is_main ?
                        new MainInvoker(obj, name, method) :
                        new WorkInvoker(obj, name, method);
                handlers.add(hand);
            }

            JsMethod js = method.getAnnotation(JsMethod.class);
            if (js != null) {
                // name wins over value when both are given.
                String name = js.name().isEmpty() ? js.value() : js.name();
                method.setAccessible(true);
                MessageHandler hand = is_main ?
                        new MainInvoker(obj, name, method) :
                        new WorkInvoker(obj, name, method);
                handlers.add(hand);
            }

            EventCode code = method.getAnnotation(EventCode.class);
            if (code != null) {
                // The key is the code as text, which is what post(code, data) sends.
                String name = String.valueOf(code.value());
                method.setAccessible(true);
                MessageHandler hand = is_main ?
                        new MainInvoker(obj, name, method) :
                        new WorkInvoker(obj, name, method);
                handlers.add(hand);
            }

            OnMethodName onMethodName = method.getAnnotation(OnMethodName.class);
            if (onMethodName != null) {
                // Overloaded methods that carry OnMethodName all share this one name as their key.
                String name = method.getName();
                method.setAccessible(true);
                MessageHandler hand = is_main ?
                        new MainInvoker(obj, name, method) :
                        new WorkInvoker(obj, name, method);
                handlers.add(hand);
            }
        }
    }

}
