/*
 * Checks how two message centers and an HTTP transfer follow the lifecycle of this test class,
 * which is its own LifecycleOwner through a LifecycleRegistry it drives by hand. The ping method
 * is the message target, and each message it receives is added to got, so the list's final text
 * shows which lifecycle steps let a message through. One center is bound with LifeCycleBinder and
 * the other with LifeCycleListenerAnnaStart. Each step sends to both centers.
 */
package com.jalvelio.libztoolandroidsup.message;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;

import com.evdetra.android.message.ClassMessageCenter;
import com.evdetra.ztool.ProgressListener;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.message.center.handler.JsMethod;
import com.jalvelio.libztoolandroidsup.http.AsyncHttpNotMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.LocalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Bound to a LifecycleOwner: registration, and a transfer (http.AsyncHttpNotMsg). */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest implements LifecycleOwner {

    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private final ClassMessageCenter bound = new ClassMessageCenter();
    private final ClassMessageCenter started = new ClassMessageCenter();
    private final List<String> got = new ArrayList<>();

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    @JsMethod(name = "ping")
    public void ping(String s) {
        got.add(s);
    }

    /**
     * Moves the owner through the event, then sends a tagged ping through each center. It idles
     * the main looper so any delivery posted there is recorded before the next event.
     */
    private void step(Lifecycle.Event event, String n) {
        registry.handleLifecycleEvent(event);
        bound.send("ping", "bound" + n, false);
        started.send("ping", "started" + n, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void objectStaysRegisteredBetweenItsTwoEvents() {
        LifeCycleBinder.attach(bound, this);
        registry.addObserver(new LifeCycleListenerAnnaStart(started, this, this));
        step(Lifecycle.Event.ON_CREATE, "1");
        step(Lifecycle.Event.ON_START, "2");
        step(Lifecycle.Event.ON_STOP, "3");
        step(Lifecycle.Event.ON_DESTROY, "4");
        // The expected list shows that the bound center delivers from create through stop but not
        // after destroy. The started center delivers only at the started step.
        assertEquals("[bound1, bound2, started2, bound3]", got.toString());
    }

    @Test
    public void transfersCancelledWhenOwnerDestroyed() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.on("/big", ex -> ex.response = new byte[50000]);
            // The owner is created before the binder is attached, so the destroy fired from the
            // progress listener moves it out of a created state.
            registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            HttpRequest request = new HttpRequest(server.url("/big"));
            new AsyncHttpNotMsg.CancelWithCreateDestroy(this, request);
            // This is a one-element array because the anonymous listener can only capture
            // effectively final locals.
            long[] done = {0};
            request.transferInfo.addListener(new ProgressListener() {
                @Override
                public void onProgress(long n, long total) {
                    done[0] = n;
                    // Destroying the owner on the first progress report should cancel the transfer
                    // partway through.
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                }
            });

            // asBytes gives null for the cancelled transfer. The last progress count lies strictly
            // between zero and the 50000 bytes served.
            assertNull(request.asBytes());
            assertTrue(done[0] > 0 && done[0] < 50000);
        }
    }
}
