/*
 * A RecyclerView that grows a header ("zoom view") when the list is at the top and the user drags
 * down, and shifts that header with a parallax offset while the list scrolls. Pull-to-zoom needs
 * zoom enabled and a zoom view, found on attach from the XML resource id or set directly; onLayout
 * records the view's first non-zero height as its rest height. A drag starts only at scroll offset
 * zero, after a downward move that passes the touch slop and outweighs the sideways move. Each
 * later move sets the header height to rest plus a fifth of the pull. Release animates the header
 * back to rest height, and OnPullZoomListener hears the pull amounts, the end of a pull and the
 * parallax percent.
 */
package com.telrevik.hugo.android.views.view.SwipeBackLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.telrevik.hugo.android.R;

import java.lang.reflect.Field;

/**
 * Func:可下拉放大的RecyclerView
 * <p>
 */

public class PullZoomRecyclerView extends RecyclerView {

    /**
     * Finger travel is divided by this, so a 100px pull grows the header by 20px.
     */
    private static final float FRICTION = 5.0f;

    private static final String TAG = "PullZoomRecyclerView";

    /**
     * Minimum vertical travel in pixels, taken from the system configuration, before a pull counts
     * as a drag.
     */
    private int mTouchSlop;

    private OnPullZoomListener onPullZoomListener;

    // 用于实现scrollY的变量.
    private int mCurrentScrollYOffset;

    /**
     * mInitialMotionY is where the pull began, and the other two follow the latest move; the
     * growth comes from their difference.
     */
    private float mInitialMotionY, mLastMotionY, mLastMotionX;

    private View mZoomView;

    /**
     * 0 until the first layout with a non-zero zoom view height. After that it is never re-read.
     */
    private int mZoomViewHeight;                // 缩放View的初始高度

    /**
     * 0 means no zoom view id was given in XML.
     */
    private int mZoomViewRes; // 缩放的View的ID.

    /**
     * Starts true for views built in code. Inflating with attributes replaces it with the XML
     * value, which defaults to false.
     */
    private boolean mZoomEnabled = true; // 是否放大？

    /**
     * Like mZoomEnabled, the XML value, which defaults to false, replaces the initial true.
     */
    private boolean mParallaxEnable = true; // 视差特效是否使能？(默认使能)

    /**
     * Set on each drag move and cleared on release. The reset animation and the end callback run
     * only while it is true.
     */
    private boolean mZooming = false;

    // 表明是否已经向下拉动了
    private boolean mIsBeingDragged = false;

    /**
     * Header translation per pixel of scroll: 100px of scroll moves the header 70px.
     */
    private float mScrollFactor = 0.7f;

    /**
     * Kept so a new pull can stop a reset that is still running.
     */
    private TransformResetAnimation resetAnimation;

    public PullZoomRecyclerView(Context context) {
        this(context, null);
    }

    public PullZoomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullZoomRecyclerView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullZoomView, 0, defStyle);
            mZoomViewRes = a.getResourceId(R.styleable.PullZoomView_pzvZoomView, 0);
            mZoomEnabled = a.getBoolean(R.styleable.PullZoomView_pzvZoomEnabled, false);
            mParallaxEnable = a.getBoolean(R.styleable.PullZoomView_pzvParallax, false);
            // TypedArray must be recycled after use.
            a.recycle();
        }

        final ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mZoomViewRes != 0) {
            // Only a descendant present at attach time can be found. If none is found, mZoomView
            // stays null and pull-to-zoom stays off until setZoomView.
            mZoomView = findViewById(mZoomViewRes);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Both scroll callbacks refresh the offset before moving the header, so the parallax
        // tracks the list exactly.
        this.mCurrentScrollYOffset = computeVerticalScrollOffset();
        applyZoomViewTranslate();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        this.mCurrentScrollYOffset = computeVerticalScrollOffset();
        applyZoomViewTranslate();
    }

    /**
     * 列表为rv，跟随rv移动
     */
    private void applyZoomViewTranslate() {
        if (isParallaxEnable() && mZoomView != null) {
            // For example, an offset of 150 with a 300px rest height gives translation 105 and
            // percent 0.5. Percent is capped at 1 once the header has scrolled past its own
            // height.
            int translationY = (int) (mCurrentScrollYOffset * mScrollFactor);
            float percent = (float) ((double) mCurrentScrollYOffset / (double) mZoomViewHeight);
            if (percent > 1)
                percent = 1;

            // The translation is applied only while the view is shown, but the listener still gets
            // the percent.
            if (mZoomView.isShown()) {
                mZoomView.setTranslationY(translationY);
            }
            if (onPullZoomListener != null) {
                onPullZoomListener.onParallax(percent);
            }
        }
    }

    public void setZoomEnabled(boolean isZoomEnabled) {
        this.mZoomEnabled = isZoomEnabled;
    }

    public void setParallaxEnable(boolean isParallax) {
        this.mParallaxEnable = isParallax;
    }

    public View getZoomView() {
        return mZoomView;
    }

    public void setZoomView(View view) {
        // The rest height is not reset here; it is taken at the next layout only if none has been
        // recorded yet.
        mZoomView = view;
    }

    public boolean isPullToZoomEnabled() {
        // Zoom is on by default, but a pull has nothing to zoom until a zoom view is found or set.
        return mZoomEnabled && mZoomView != null;
    }

    public boolean isZooming() {
        return mZooming;
    }


    public boolean isParallaxEnable() {
        return mParallaxEnable;
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        onPullZoomListener = listener;
    }

    // MARK: - override method
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // If the view still measures 0, the height stays 0 and is tried again at the next layout.
        if (mZoomView != null && mZoomViewHeight == 0) {
            mZoomViewHeight = mZoomView.getHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // With zoom off or no zoom view, the list behaves as a plain RecyclerView.
        if (!isPullToZoomEnabled()) {
            return super.onInterceptTouchEvent(event);
        }

        // Masking drops the pointer-index bits, so multi-touch down/up variants still match the
        // plain constants.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only at the top of the list; move handling checks
                // the same condition again.
                if (isReadyForPullStart()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isReadyForPullStart()) {
                    final float y = event.getY(), x = event.getX();
                    final float diff, oppositeDiff, absDiff;
                    diff = y - mLastMotionY;
                    oppositeDiff = x - mLastMotionX;
                    absDiff = Math.abs(diff);
                    // With a touch slop of 16, a move of dy 20 and dx 5 starts a drag. A move of
                    // dy -20 (upward) or dy 10 does not.
                    if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                        if (diff >= 1f) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                            try {
                                // Writes the first pointer's id into the private mActivePointerId
                                // field looked up on the superclass of the runtime class. If the
                                // lookup or the write fails, the exception is swallowed and
                                // interception goes on.
                                Field field = this.getClass().getSuperclass().getDeclaredField("mActivePointerId");
                                field.setAccessible(true);
                                field.setInt(this, event.getPointerId(0));
                            } catch (Exception e) {
                            }
                            // The superclass still sees this move for its own bookkeeping.
                            // Returning true sends the rest of the gesture to onTouchEvent.
                            super.onInterceptTouchEvent(event);
                            return true;
                        }
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isPullToZoomEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 当手指抬起或取消时，标志位置为false，并且表明我们已经结束了zooming特效
                requestDisallowInterceptTouchEvent(false);
                // Reset and end callback run only after a real pull, not after a plain tap or
                // scroll.
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (isZooming()) {
                        smoothScrollToTop();
                        if (onPullZoomListener != null) {
                            onPullZoomListener.onPullZoomEnd();
                        }
                        mZooming = false;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The drag may already have started in onInterceptTouchEvent, in which case this
                // check is skipped.
                if (isReadyForPullStart() && !mIsBeingDragged) {
                    final float y = event.getY(), x = event.getX();
                    final float diff, oppositeDiff, absDiff;

                    diff = y - mLastMotionY;
                    oppositeDiff = x - mLastMotionX;
                    absDiff = Math.abs(diff);
                    if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
                        if (diff >= 1f) {
                            mLastMotionY = y;
                            mLastMotionX = x;
                            mIsBeingDragged = true;
                        }
                    }
                }

                // While dragging, every move records the new finger position and resizes the
                // header, and mZooming marks that a reset is due on release.
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    mZooming = true;
                }
                break;

            default:
                break;
        }
        // The superclass still receives every event, including those that resize the header.
        return super.onTouchEvent(event);
    }

    // MARK: - provide method
    private void smoothScrollToTop() {
        // Cancels a reset still running before a new one starts from the current height.
        mZoomView.clearAnimation();
        // Animates from the current height back to the rest height over 200 ms.
        resetAnimation = new TransformResetAnimation(mZoomView, mZoomViewHeight);
        resetAnimation.setDuration(200);
        mZoomView.setAnimation(resetAnimation);
        resetAnimation.startNow();
    }

    /**
     * 下拉改变 zoomView 高度.
     * 
     * @param newScrollValue (initialMotionY - mLastMotionY)/5.0f
     */
    private void pullHeaderToZoom(int newScrollValue) {

        // A new pull cancels a running reset, so the animation does not overwrite this height on
        // the next frame.
        if (resetAnimation != null) {
            mZoomView.clearAnimation();
        }
        ViewGroup.LayoutParams layoutParams = mZoomView.getLayoutParams();
        // newScrollValue is zero or negative, hence the abs: a 150px pull gives -30, so a 300px
        // header becomes 330px.
        layoutParams.height = Math.abs(newScrollValue) + mZoomViewHeight;
        mZoomView.setLayoutParams(layoutParams);
    }

    /**
     * 下拉操作是否可用？ 列表滚动偏移为0时，返回真。
     * 
     * @return true if the Adapter View can be pulled down.
     */
    private boolean isReadyForPullStart() {
        // Also refreshes the stored offset that the parallax uses.
        this.mCurrentScrollYOffset = computeVerticalScrollOffset();
        return mCurrentScrollYOffset == 0;
    }

    /**
     * 上按或下拉事件的具体操作.
     */
    private void pullEvent() {
        final int newScrollValue;
        final float initialMotionValue, lastMotionValue;

        initialMotionValue = mInitialMotionY;
        lastMotionValue = mLastMotionY;

        // min(...,0) turns any finger position above the start into 0, so the header never drops
        // below rest height; start 200 and finger at 350 give -150/5 = -30.
        newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
        pullHeaderToZoom(newScrollValue);
        if (onPullZoomListener != null) {
            onPullZoomListener.onPullZooming(newScrollValue);
        }
    }

    /**
     * ZoomView下拉回弹的动画.
     */
    public class TransformResetAnimation extends Animation {
        /**
         * Heights in pixels: the start height is read from the view at construction, and
         * extraHeight is target minus start (negative when shrinking).
         */
        int originalHeight;
        int targetHeight;
        int extraHeight;
        View mView;

        protected TransformResetAnimation(View view, int targetHeight) {
            mView = view;
            this.targetHeight = targetHeight;
            originalHeight = view.getHeight();
            extraHeight = this.targetHeight - originalHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Goes from the start height at time 0 to the target at time 1; for 330 to 300,
            // extraHeight is -30 and time 0.5 gives 315.
            int newHeight = (int) (targetHeight - extraHeight * (1 - interpolatedTime));
            // Changes the layout params in place; requestLayout makes the new height take effect.
            mView.getLayoutParams().height = newHeight;
            mView.requestLayout();
        }
    }


    /**
     * onPullZooming receives zero or negative values, onPullZoomEnd fires after releasing a pull
     * that zoomed, and onParallax receives a percent capped at 1.
     */
    public interface OnPullZoomListener {
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd();

        void onParallax(float percent);
    }

}
