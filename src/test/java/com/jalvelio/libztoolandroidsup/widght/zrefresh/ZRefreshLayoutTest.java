/*
 * Drives ZRefreshLayout with synthetic touches. It checks that a tiny finger movement still clicks
 * the content, that a short pull springs back without refreshing, and that a pull past the top
 * panel holds it open and refreshes until finishRefresh is called. touch dispatches one event and
 * then advances the main looper so animations settle. pull builds a full drag from touch and
 * reports the panel's offset just before release.
 */
package com.jalvelio.libztoolandroidsup.widght.zrefresh;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZRefreshLayoutTest {

    private final List<String> got = new ArrayList<>();
    private ZRefreshLayout layout;
    private View top;

    /**
     * Both panels use a stock platform layout, so the layout has views to measure.
     */
    private static RefreshPanel panel(Context context) {
        return new RefreshPanel(context) {
            @Override
            public int getLayoutId() {
                return android.R.layout.simple_list_item_1;
            }
        };
    }

    /** The user's finger. */
    private void touch(int action, float y) {
        // Down time is 0 and x is fixed at 50; only the action and y change between calls.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 50, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pulls down to y and lets go: how far the top panel had moved. */
    private float pull(float y) {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 140);
        touch(MotionEvent.ACTION_MOVE, y);
        // The offset is read before ACTION_UP, because after release a short pull settles back to
        // 0.
        float moved = top.getTranslationY();
        touch(MotionEvent.ACTION_UP, y);
        return moved;
    }

    @Test
    public void jitterTapClicksContentAndPullPastPanelRefreshesUntilFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ZRefreshLayout(activity, null);
        layout.setTopView(panel(activity));
        layout.setBottomView(panel(activity));
        View content = new View(activity);
        content.setOnClickListener(v -> got.add("click"));
        layout.addView(content);
        layout.setOnRefreshListener(top -> got.add("refresh:" + top));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        top = layout.getTopView().getView();

        // A 1px move between down and up must still count as a tap on the content.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 101);
        touch(MotionEvent.ACTION_UP, 101);
        // A 50px pull moves the panel, but once released it returns to 0 without adding a refresh.
        assertTrue(pull(150) > 0);
        assertEquals(0, top.getTranslationY(), 0.1);
        pull(400);
        // A 300px drag from the start point goes past the panel, which then stays at its full
        // measured height while refreshing.
        assertEquals(top.getMeasuredHeight(), top.getTranslationY(), 0.1);
        layout.finishRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, top.getTranslationY(), 0.1);
        pull(400);
        assertEquals("[click, refresh:true, refresh:true]", got.toString());
    }
}
