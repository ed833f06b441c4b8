package com.jalvelio.webproject.util;

import com.evdetra.android.message.ClassMessageCenter;

/**
 * The app's message buses: nameBus carries keyed messages (JsMethod handlers), codeBus the
 * numbered ones (EventCode handlers).
 */
public final class Analytics {
    public static final ClassMessageCenter nameBus = new ClassMessageCenter();
    public static final ClassMessageCenter codeBus = new ClassMessageCenter();

    public static final Analytics instance = new Analytics();

    private Analytics() {
    }

    /**
     * Signals the handlers of the key on nameBus, without an argument.
     */
    public void onEvent(String key) {
        nameBus.sendSignal(key);
    }
}
