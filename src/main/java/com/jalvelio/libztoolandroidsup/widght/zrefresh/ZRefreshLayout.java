/*
 * Wraps one content child in a pull-to-refresh container with a top panel parked just above the
 * visible area and a bottom panel just below it. onInterceptTouchEvent takes over a gesture once a
 * vertical move beyond the touch slop starts toward an end the content cannot scroll past, and
 * onTouchEvent then slides the panel, and the content too when contentScroll is set, by half the
 * finger's travel. On release past the panel's height the panel stays open, triggered is set and
 * the RefreshListener is called, which blocks gestures until finishRefresh(). setTopView and
 * setBottomView must be called before the first measure, layout or touch, since those paths read
 * both panels.
 */
package com.jalvelio.libztoolandroidsup.widght.zrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class ZRefreshLayout extends ViewGroup
        implements NestedScrollingChild, NestedScrollingParent {
    public ZRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's scaled distance a finger must travel before a move counts as a scroll;
        // checkDragStart measures against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 最小拖拽
     */
    private int touchSlop;
    /**
     * 主控View
     */
    private View contentView;
    /**
     * 是否拖拽
     */
    private boolean dragging;
    /**
     * 拖拽速率
     */
    private float dragRate = 0.5f;
    /**
     * 顶部菜单栏
     */
    private RefreshPanel topView;
    /**
     * 底部菜单栏
     */
    private RefreshPanel bottomView;
    /**
     * 活动的触控
     */
    private int activePointerId;
    /**
     * 动画时间
     */
    private long animTime;
    /**
     * 是否是下拉
     */
    private boolean pullingDown;
    /**
     * 是否正在动画
     */
    private boolean animating;
    /**
     * When set, a drag is clamped so a panel travels no further than its own measured height; the
     * release check still uses the unclamped distance.
     */
    private boolean hasDragMax;
    /**
     * 是否有下拉到尽头触发事件
     */
    private boolean triggered;
    /**
     * Y of the tracked pointer at ACTION_DOWN, recorded by the intercept; every move's direction
     * is judged against it.
     */
    private float downY;
    /**
     * Finger position from which panel translation is counted, set by checkDragStart.
     */
    private float dragStartY;
    /**
     * Both scroll flags are refreshed by updateScrollState on each event that reaches either touch
     * handler.
     */
    private boolean canScrollUp;
    private boolean canScrollDown;
    private RefreshListener onRefreshListener;
    /**
     * 是否是内容滑动
     */
    private boolean contentScroll;
    /**
     * 是否锁定刷新
     */
    private boolean locked;

    /**
     * Takes the first child that is neither panel's view as the content, only while no content is
     * cached, then raises both panels. Both panels must already be set, or the lookups fail.
     */
    private void initViews() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                if (!childAt.equals(topView.getView())
                        && !childAt.equals(bottomView.getView())) {
                    contentView = childAt;
                    break;
                }
            }
        }
        // Moving the panels to the end of the child order makes them draw over the content when
        // they slide into view.
        topView.getView().bringToFront();
        bottomView.getView().bringToFront();
    }

    /**
     * The direction is recorded on every call, but once dragging is set this method is no longer
     * reached, so the direction stays fixed for the rest of the drag. The start is offset by the
     * slop in the drag's direction so translation grows from zero: downY 100, slop 8 and y 110 give
     * dragStartY 108 and delta 2; y 90 gives dragStartY 92 and delta -2.
     */
    private void checkDragStart(float y) {
        float moveDistance = y - downY;
        pullingDown = moveDistance > 0;
        if (Math.abs(moveDistance) > touchSlop && !dragging) {
            dragStartY = pullingDown ? downY + touchSlop : downY - touchSlop;
            dragging = true;
        }
    }

    /**
     * When the lifted finger is the tracked one, tracking passes to the other of the first two
     * pointers: if index 0 lifts, index 1 is tracked; otherwise index 0.
     */
    private void handlePointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == this.activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    /**
     * The bottom panel sits just below the bottom edge, so a negative target lifts it into view
     * and 0 returns it out of sight. Duration is animTime.
     */
    private void animateBottomTo(float to) {
        View panelView = bottomView.getView();
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.getTranslationY(), to);
        animator.setDuration(animTime);
        animator.start();
        if (to == 0) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animation.removeAllListeners();
                }
            });
        }
    }

    /**
     * Returns true when the content is at one end or both; while it can scroll both ways, neither
     * touch handler acts. Example: a list shown from its first row has canScrollUp false, so the
     * method returns true and a downward pull can start.
     */
    private boolean updateScrollState() {
        if (contentView instanceof ListView) {
            canScrollUp = ListViewCompat.canScrollList((ListView) contentView, -1);
            canScrollDown = ListViewCompat.canScrollList((ListView) contentView, 1);
        } else {
            canScrollUp = contentView.canScrollVertically(-1);
            canScrollDown = contentView.canScrollVertically(1);
        }
        return !canScrollUp || !canScrollDown;
    }

    /**
     * The top panel sits just above the top edge, so a positive target brings it down into view
     * and 0 hides it again.
     */
    private void animateTopTo(float to) {
        View panelView = topView.getView();
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.getTranslationY(), to);
        animator.setDuration(animTime);
        animator.start();
        if (to == 0) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animation.removeAllListeners();
                }
            });
        }
    }

    /**
     * The animating flag is set only while this content animation runs, so panel-only animations
     * with contentScroll off do not block touches.
     */
    private void animateContentTo(float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                contentView,
                "translationY",
                new float[] {
                        contentView.getTranslationY(),
                        to });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                animating = false;
            }
        });
        animator.setDuration(animTime).start();
    }

    /**
     * Ends the refresh the listener was told of: the panels spring back and gestures are taken
     * again.
     */
    public void finishRefresh() {
        // The content is animated back only when contentScroll is set, matching how the drag moved
        // it; clearing triggered lets the next gesture start a new pull.
        if (contentScroll) animateContentTo(0);
        animateTopTo(0);
        animateBottomTo(0);
        triggered = false;
    }

    public long getAnimTime() {
        return this.animTime;
    }

    public RefreshPanel getBottomView() {
        return this.bottomView;
    }

    public RefreshListener getOnRefreshListener() {
        return this.onRefreshListener;
    }

    public RefreshPanel getTopView() {
        return this.topView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Finds the content and raises the panels before each event, so panels added or reordered
        // later still draw on top.
        initViews();
        int action = event.getActionMasked();
        // Gestures are handled only while enabled, with no content animation, the content at an
        // end, no refresh pending and not locked; otherwise events go to the children.
        if (isEnabled() && !animating && updateScrollState() && !triggered && !locked) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    dragging = false;
                    int firstPointerIndex = event.findPointerIndex(this.activePointerId);
                    // With no valid index the event is left to the children.
                    if (firstPointerIndex < 0) return false;
                    downY = event.getY(firstPointerIndex);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    handlePointerUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // activePointerId is -1 after ACTION_UP in onTouchEvent, so moves before a new
                    // ACTION_DOWN are ignored.
                    if (this.activePointerId == -1) return false;
                    int pointIndex = event.findPointerIndex(this.activePointerId);
                    if (pointIndex < 0) return false;
                    float y = event.getY(pointIndex);
                    // A drag may start only toward an end the content cannot scroll past: moving
                    // down needs canScrollUp false, moving up needs canScrollDown false. Example:
                    // list at its top, finger from 100 to 110, so checkDragStart runs.
                    if (y - downY > 0 ? !canScrollUp && !dragging : !canScrollDown && !dragging) {
                        checkDragStart(y);
                    }
                    break;
            }
            // Returning true once dragging takes the gesture from the child, and the rest of it
            // goes to onTouchEvent.
            return dragging;
        }
        // During a content animation every event is taken so children get no touches.
        if (animating) return true;
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The content fills the padded area, while the panels ignore padding and sit outside the
        // visible bounds. Example: height 1000 and a bottom panel 150 tall puts that panel at 1000
        // to 1150, and translation -150 shows it fully.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() == 0) return;
        if (contentView == null) initViews();
        if (null == contentView) return;

        // The right and bottom sums reduce to width minus right padding and height minus bottom
        // padding.
        contentView.layout(
                0 + getPaddingLeft(),
                0 + getPaddingTop(),
                width - getPaddingLeft() - getPaddingRight() + 0 + getPaddingLeft(),
                height - getPaddingTop() - getPaddingBottom() + 0 + getPaddingTop());
        View top = topView.getView();
        top.layout(
                0,
                -top.getMeasuredHeight(),
                top.getMeasuredWidth(),
                0);
        View bottom = bottomView.getView();
        bottom.layout(
                0,
                height,
                bottom.getMeasuredWidth(),
                height + bottom.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured to exactly the padded size. Panels get the padded width but at
        // most the padded height, and the measured panel height is the pull that triggers a
        // refresh and the limit used by hasDragMax.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView == null) initViews();
        if (null == contentView) return;
        contentView.measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY));
        topView.getView().measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.AT_MOST));
        bottomView.getView().measure(
                MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (isEnabled() && !animating && updateScrollState() && !triggered && !locked) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.activePointerId = event.getPointerId(0);
                    this.dragging = false;
                    break;
                // The newest finger becomes the tracked one; downY and dragStartY keep their
                // values.
                case MotionEvent.ACTION_POINTER_DOWN:
                    int pointDownIndex = event.getActionIndex();
                    if (pointDownIndex < 0) return false;
                    activePointerId = event.getPointerId(pointDownIndex);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveIndex = event.findPointerIndex(this.activePointerId);
                    if (moveIndex < 0) return false;
                    float moveY = event.getY(moveIndex);
                    // With no child taking the gesture the intercept sees no move, so a drag also
                    // starts here.
                    if (moveY - downY > 0 ? !canScrollUp && !dragging : !canScrollDown && !dragging) {
                        checkDragStart(moveY);
                    }
                    if (dragging) {
                        // Travel is scaled by dragRate: dragStartY 108 and finger at 308 give
                        // delta 200 and diff 100; with hasDragMax and a top panel 80 tall, diff
                        // becomes 80.
                        float delta = moveY - dragStartY;
                        float diff = delta * dragRate;
                        // The branch must match the direction fixed when the drag began. A finger
                        // moved back past the start gives a diff of the other sign, matches
                        // neither branch and leaves the panel where it was.
                        if (diff <= 0 && !pullingDown) {
                            float measuredHeight = bottomView.getView().getMeasuredHeight();
                            if (hasDragMax && diff < -measuredHeight) {
                                diff = -measuredHeight;
                            }
                            if (contentScroll) contentView.setTranslationY(diff);
                            bottomView.getView().setTranslationY(diff);
                            return true;
                        }
                        if (diff >= 0 && pullingDown) {
                            float measuredHeight = topView.getView().getMeasuredHeight();
                            if (hasDragMax && diff > measuredHeight) {
                                diff = measuredHeight;
                            }
                            if (contentScroll) contentView.setTranslationY(diff);
                            topView.getView().setTranslationY(diff);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    handlePointerUp(event);
                    break;
                case MotionEvent.ACTION_UP:
                    int upIndex = event.findPointerIndex(this.activePointerId);
                    if (upIndex < 0) return false;
                    if (dragging) {
                        float endY = event.getY(upIndex);
                        // The threshold uses the unclamped diff. Example: top panel 80, dragStartY
                        // 108, lift at 300 gives diff 96, so the panel stays open; lift at 200
                        // gives diff 46 and it springs back.
                        float delta = endY - dragStartY;
                        float diff = delta * dragRate;
                        dragging = false;
                        // Releasing past the panel height parks the panel fully open, sets
                        // triggered, which blocks later gestures until finishRefresh(), and tells
                        // the listener. A shorter pull springs the panel back to 0.
                        if (pullingDown) {
                            float measuredHeight = topView.getView().getMeasuredHeight();
                            if (diff > measuredHeight) {
                                if (contentScroll) animateContentTo(measuredHeight);
                                animateTopTo(measuredHeight);
                                triggered = true;
                                if (onRefreshListener != null) onRefreshListener.onRefresh(true);
                            } else {
                                if (contentScroll) animateContentTo(0);
                                animateTopTo(0);
                            }
                        } else {
                            float measuredHeight = bottomView.getView().getMeasuredHeight();
                            // An upward pull gives a negative diff, so its size is compared.
                            if (Math.abs(diff) > measuredHeight) {
                                if (contentScroll) animateContentTo(-measuredHeight);
                                animateBottomTo(-measuredHeight);
                                triggered = true;
                                if (onRefreshListener != null) onRefreshListener.onRefresh(false);
                            } else {
                                if (contentScroll) animateContentTo(0);
                                animateBottomTo(0);
                            }
                        }
                    }
                    // Clearing the tracked pointer makes intercepted moves wait for the next
                    // ACTION_DOWN.
                    this.activePointerId = -1;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled drag springs back like a short pull.
                    if (dragging) {
                        dragging = false;
                        if (contentScroll) animateContentTo(0);
                        animateTopTo(0);
                        animateBottomTo(0);
                    }
                    return false;
            }
            // Any other handled event, ACTION_DOWN included, is consumed so the layout keeps
            // receiving the gesture when no child takes it.
            return true;
        }
        // While the content animates, touches are swallowed rather than passed on.
        if (animating) return true;
        return false;
    }

    public void setAnimTime(long animTime) {
        // Used by all three animators; animTime starts at 0, so until it is set, panels and
        // content jump straight to their targets.
        this.animTime = animTime;
    }

    public void setBottomView(RefreshPanel bottomView) {
        // The old panel's view is removed before the new one is added, so only one top or bottom
        // panel is ever a child.
        if (this.bottomView != null) removeView(this.bottomView.getView());
        this.bottomView = bottomView;
        addView(this.bottomView.getView());
    }

    public void setContentScroll(boolean contentScroll) {
        // When true the content moves with the panel during drags and animations; when false only
        // the panel slides over it.
        this.contentScroll = contentScroll;
    }

    public void setHasDragMax(boolean hasDragMax) {
        this.hasDragMax = hasDragMax;
    }

    public void setOnRefreshListener(RefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setTopView(RefreshPanel topView) {
        // Same replacement as setBottomView, for the panel that opens on a downward pull.
        if (this.topView != null) removeView(this.topView.getView());
        this.topView = topView;
        addView(this.topView.getView());
    }
}
