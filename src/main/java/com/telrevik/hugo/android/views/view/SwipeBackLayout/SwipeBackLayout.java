/*
 * Enables swipe-back on an activity. attachToActivity moves the window's content view into this
 * layout, and a ViewDragHelper restricted to the left edge drags it horizontally. Releasing with
 * rightward speed, or past 30% of the width, slides the content fully out. At full width the
 * activity finishes with no transition. Until attachToActivity runs, contentView is null and
 * touches are not handled.
 */
package com.telrevik.hugo.android.views.view.SwipeBackLayout;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window content; dragging it from the left edge past a threshold, or
 * flinging it right, slides it out and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Share of the width past which a released drag finishes the activity. */
    private static final float FINISH_THRESHOLD = 0.3f;

    /**
     * Only touches that begin at the left edge can capture the content, because tryCaptureView
     * checks isEdgeTouched.
     */
    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Moves the window's content into this layout and puts this layout into the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child is taken as the content. It is moved under this layout, and
        // this layout takes its place in the decor.
        contentView = decor.getChildAt(0);
        decor.removeView(contentView);
        addView(contentView);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void scrollToFinishActivity() {
        // Slides the content to full width. Reaching it triggers the finish in
        // onViewPositionChanged.
        dragHelper.smoothSlideViewTo(contentView, getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts a drag only when gestures are enabled and content is attached. Otherwise touches
        // reach the content unchanged.
        return enableGesture && contentView != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture || contentView == null) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Returns true so the rest of the gesture keeps coming to the drag helper.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Keeps a drag in progress across layout passes.
        int offset = contentView != null ? contentView.getLeft() : 0;
        super.onLayout(changed, left, top, right, bottom);
        // Reapplies the drag offset that FrameLayout's layout pass would reset to 0.
        if (offset != 0) {
            contentView.offsetLeftAndRight(offset);
        }
    }

    @Override
    public void computeScroll() {
        // Advances a running settle or slide by one frame and schedules the next frame until it
        // ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and the full width, so it can't move left of its home
            // position.
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // Example: with width 1080 the threshold is 324. A release at 400 closes, and a
            // release at 200 moving left returns to 0. Any rightward velocity closes, even at
            // 10px.
            boolean close = xvel > 0 || child.getLeft() > getWidth() * FINISH_THRESHOLD;
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
            // The isFinishing check keeps later position callbacks from finishing the activity
            // again. A zero transition is used because the content is already off screen.
            if (left >= getWidth() && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
