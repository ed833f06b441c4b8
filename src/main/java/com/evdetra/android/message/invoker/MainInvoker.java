/*
 * A message handler whose call is passed to TaskDispatcher.runOnMain instead of running directly
 * on the thread that delivers the message.
 */
package com.evdetra.android.message.invoker;

import com.evdetra.android.thread.MainTask;
import com.evdetra.android.thread.TaskDispatcher;
import com.evdetra.ztool.message.Message;
import com.evdetra.ztool.message.center.handler.MessageHandler;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class MainInvoker extends MessageHandler {

    public MainInvoker(Object handler, String msgKey, Method method) {
        super(handler, msgKey, method);
    }


    @Override
    public final void invoke(final Message message) {
        TaskDispatcher.instance.runOnMain(new MainTask() {
            @Override
            public final void run(HashMap<String, Object> map) {
                // The qualified super reaches MessageHandler's invoke; a plain invoke call here
                // would re-enter this override and schedule the call again.
                MainInvoker.super.invoke(message);
            }
        });
    }

}
