/*
 * Reflects over an object's public methods and turns each supported annotation into a message
 * handler bound to that object and method. The handler's key comes from the annotation: a type
 * name, a given key, a script name, an event code as text, or the method's own name. Dispatch
 * picks the thread: WORK gives a WorkInvoker, while any other mode, or no Dispatch at all, gives a
 * MainInvoker. ClassMessageCenter reads the handlers list to add the handlers and later to remove
 * them.
 */
package com.evdetra.android.message.handler;

import com.evdetra.android.message.invoker.MainInvoker;
import com.evdetra.android.message.invoker.WorkInvoker;
import com.evdetra.ztool.message.center.handler.FirstParameter;
import com.evdetra.ztool.message.center.handler.EventCode;
import com.evdetra.ztool.message.center.handler.JsMethod;
import com.evdetra.ztool.message.center.handler.MessageHandler;
import com.evdetra.ztool.message.center.handler.OnKey;
import com.evdetra.ztool.message.center.handler.OnMethodName;
import com.evdetra.ztool.message.center.handler.OnType;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Builds handlers from the object's public methods, inherited ones included. A method with several
 * of OnType, OnKey, JsMethod, EventCode and OnMethodName gets one handler per annotation.
 */
public final class AnnotatedHandlerScanner {

    /**
     * Filled once by the constructor; ClassMessageCenter keeps this same list so it can remove
     * exactly these handlers on unregister.
     */
    public ArrayList<MessageHandler> handlers = new ArrayList<>();


    public AnnotatedHandlerScanner(Object obj) {

        handlers.clear();

        Method[] methods = obj.getClass().getMethods();

        for (Method method : methods) {

            // The main thread is the default, used when the method has no Dispatch annotation.
            boolean is_main = true;
            Dispatch dispatch = method.getAnnotation(Dispatch.class);
            if (dispatch != null) {
                switch (dispatch.mode()) {
                    case WORK:
                        is_main = false;
                        break;
                    default:
                        is_main = true;
                        break;
                }
            }

            OnType onType = method.getAnnotation(OnType.class);
            if (onType != null) {
                // The key is the type's full class name, such as java.lang.String.
                String name = onType.type().getName();
                // With the FirstParameter marker, the key is the first parameter's type: a method
                // taking a String is keyed java.lang.String. A method with no parameters keeps the
                // marker's own class name as its key.
                if (FirstParameter.class.getName().equals(name)) {
                    // 这里需要用第一个参数
                    Class<?>[] paramTypes = method.getParameterTypes();
                    if (paramTypes.length > 0) {
                        name = paramTypes[0].getName();
                    }
                }
                // Lets the handler call the method even when its declaring class, such as an
                // anonymous or package-private class, is not public.
                method.setAccessible(true);
                MessageHandler hand = is_main ?
                        new MainInvoker(obj, name, method) :
                        new WorkInvoker(obj, name, method);
                handlers.add(hand);
            }

            OnKey onKey = method.getAnnotation(OnKey.class);
            if (onKey != null) {
                String name = onKey.key();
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
                // Keyed by the plain method name, so overloads that carry this annotation all
                // share one key.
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
