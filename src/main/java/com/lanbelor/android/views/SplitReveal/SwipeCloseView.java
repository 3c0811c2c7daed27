/*
 * Hosts two cover images, one pinned to the top and one to the bottom, plus a full-size shadow
 * layer, and moves the covers over the content as the user drags horizontally. Touch events reach
 * the GestureDetector first through onInterceptTouchEvent; once onScroll sets mState to
 * STATE_TRANSITION the view takes over the stream and onTouchEvent keeps feeding the detector. A
 * drag past the threshold or a horizontal fling calls close(), which animates both covers to
 * offset 0 and then notifies the SwipeCloseListener. Lifting the finger mid-drag calls cancel(),
 * which slides them back out. setCovers must supply both images before any gesture moves anything.
 */
package com.lanbelor.android.views.SplitReveal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanbelor.android.utils.CompatUtils;
import com.lanbelor.android.utils.GestureUtils;
import com.lanbelor.android.utils.WindowUtils;
import com.lanbelor.android.views.R;

public class SwipeCloseView extends FrameLayout {

    public static final String TAG = "SwipeCloseView";

    public static final int STATE_IDLE = 0;
    public static final int STATE_TRANSITION = 1;
    public static final int STATE_CLOSING = 2;
    /**
     * Moves from STATE_IDLE to STATE_TRANSITION when onScroll starts a drag, to STATE_CLOSING in
     * close(), and back to STATE_IDLE when an animation ends or is cancelled; the intercept and
     * touch handlers branch on it.
     */
    protected int mState = STATE_IDLE;

    public static interface SwipeCloseListener {

        void onClosed();

    }

    /**
     * The running cover animation, or null; translateYAnimate replaces it, and its listener
     * compares against it to tell the current set from a replaced one.
     */
    protected AnimatorSet animatorSet;

    /**
     * Set in the constructor: a drag of referenceXDistance would move a cover by its full height,
     * and a drag of thresholdXDistance or more ends the drag.
     */
    protected int thresholdXDistance;
    protected int referenceXDistance;

    /**
     * Base duration in milliseconds for close and cancel animations; translateYAnimate never runs
     * shorter than this.
     */
    protected int mCloseInterval = 500;
    protected TimeInterpolator interpolator = new AccelerateInterpolator();

    protected ImageView IV1;
    protected ImageView IV2;
    protected ImageView shadowIV;

    protected SwipeCloseListener swipeCloseListener;

    GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Both call sites ignore what gestureDetector.onTouchEvent returns, so this
                    // value has no effect on event routing.
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (IV1 == null || IV2 == null) {
                        return false;
                    }

                    boolean consumed = false;

                    int dir = GestureUtils.getScrollDir(e1, e2);
                    // Entered on a horizontal scroll or once a drag is under way, so a started
                    // drag keeps tracking the finger.
                    if (dir == GestureUtils.SCROLL_HORIZONTAL || mState == STATE_TRANSITION) {
                        if (mState != STATE_CLOSING) {
                            mState = STATE_TRANSITION;

                            // Distance is measured from the gesture's first down event, not per
                            // scroll step; below thresholdXDistance either way the covers follow
                            // the finger, beyond it a rightward drag closes and a leftward one
                            // cancels.
                            if (Math.abs(e2.getX() - e1.getX()) < thresholdXDistance) {
                                float distanceFromE1ToE2 = e2.getX() - e1.getX();

                                // With referenceXDistance 540 and a 270 px rightward drag, IV1
                                // goes from -h to -h/2 and IV2 from h to h/2, and getAlpha gives
                                // the shadow 127; a leftward drag pushes them beyond -h and h.
                                float IV1TransY =
                                        (-1) * IV1.getHeight()
                                                + distanceFromE1ToE2 / referenceXDistance * IV1.getHeight();

                                float IV2TransY =
                                        IV2.getHeight()
                                                - distanceFromE1ToE2 / referenceXDistance * IV2.getHeight();

                                IV1.setTranslationY(IV1TransY);
                                IV2.setTranslationY(IV2TransY);

                                CompatUtils.setAlpha(shadowIV, getAlpha(IV1TransY));

                            } else if (e2.getX() - e1.getX() > 0) {
                                close();
                            } else {
                                cancel();
                            }

                            consumed = true;

                            Log.d("SwipeClose", "onScroll:");
                            Log.d("SwipeClose", "\n\tDirection: " + dir);
                        }
                    }
                    return consumed;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (IV1 != null && IV2 != null) {
                        // Any horizontal fling closes, in either direction, and the event counts
                        // as handled even when no covers are set.
                        if (GestureUtils.getScrollDir(e1, e2) == GestureUtils.SCROLL_HORIZONTAL) {
                            close();
                        }
                    }
                    return true;
                }
            }
    );

    public SwipeCloseView(Context context) {
        this(context, null);
    }

    public SwipeCloseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With a first window-size value of 1080, referenceXDistance is 540 and thresholdXDistance
     * 432.
     */
    public SwipeCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        /* Close View Dimension Settings */
        referenceXDistance = (int) (WindowUtils.getWindowSize(context)[0] * 0.5);
        thresholdXDistance = (int) (referenceXDistance * 0.8);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The shadow is added only when the view is inflated from layout XML and starts fully
        // transparent; covers added later by setCovers sit above it, since FrameLayout draws later
        // children on top.
        shadowIV = new ImageView(getContext());
        CompatUtils.setDrawable(shadowIV,
                CompatUtils.getDrawable(getContext(), R.drawable.bg_rectangle_shadow));
        CompatUtils.setAlpha(shadowIV, 0);
        addView(shadowIV, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the detector here, and returning true keeps the rest of the gesture
        // coming to this view; a finger lifted mid-drag slides the covers back out.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mState == STATE_TRANSITION) {
                    cancel();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean consumed = false;

        // The detector sees DOWN and, while idle, each MOVE so onScroll can detect a horizontal
        // drag; the MOVE that starts the drag is not stolen, since mState was read before the
        // detector ran, but the next one is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                switch (mState) {
                    case STATE_IDLE:
                        gestureDetector.onTouchEvent(event);
                        break;
                    case STATE_TRANSITION:
                        consumed = true;
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_TRANSITION) {
                    consumed = true;
                }
                break;
            default:
                break;
        }

        Log.d("SwipeClose", "ACTION: " + event.getAction());
        Log.d("SwipeClose", "\n\tSTATE: " + mState);
        Log.d("SwipeClose", "\n\tStealEvent: " + consumed);

        return consumed;
    }

    /**
     * Stops the running set but leaves it in animatorSet, unlike translateYAnimate, which clears
     * the field before cancelling.
     */
    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Slides IV1 a full height up and IV2 a full height down, out of view, and fades the shadow to
     * 0.
     */
    protected void cancel() {
        translateYAnimate(-IV1.getHeight(), IV2.getHeight(), true);
    }

    public void close() {
        // STATE_CLOSING is set after translateYAnimate, whose cancel of a running set returns
        // mState to STATE_IDLE.
        translateYAnimate(0, 0, false);
        mState = STATE_CLOSING;
    }

    protected AnimatorSet translateYAnimate(float toTransY1, float toTransY2, final boolean isCancel) {
        // Cancelling a still-running set runs its onAnimationCancel, which sets mState to
        // STATE_IDLE. It is no longer the current set when it ends, so it reports no close.
        if (animatorSet != null) {
            AnimatorSet replaced = animatorSet;
            animatorSet = null;
            replaced.cancel();
        }

        if (IV1 == null || IV2 == null) {
            return null;
        }

        // The shadow fades to 0 on cancel and to 255 on close.
        int toAlpha = isCancel ? 0 : 1 * 255;

        animatorSet = new AnimatorSet();

        Animator iv1Animator = ObjectAnimator.ofFloat(IV1, "translationY", toTransY1);
        Animator iv2Animator = ObjectAnimator.ofFloat(IV2, "translationY", toTransY2);
        // Animates the alpha of the shadow's background drawable, while onScroll sets it through
        // CompatUtils.setAlpha on the view.
        Animator shadowIvAnimator = ObjectAnimator.ofInt(shadowIV.getBackground(), "alpha", toAlpha);

        // Scales mCloseInterval by the heights IV1 still has to travel, then raises it to at least
        // mCloseInterval: closing from -h/2 gives 250 with the default 500, raised to 500, while
        // closing from -1.5h gives 750.
        long duration = (long) Math.abs(mCloseInterval
                * (Math.abs(toTransY1) - Math.abs(IV1.getTranslationY())) / IV1.getHeight());
        duration = Math.max(duration, mCloseInterval);

        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(iv1Animator, iv2Animator, shadowIvAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mState = STATE_IDLE;
                // onClosed fires only for a closing animation that is still the current set: one
                // replaced by a newer set ends too, after onAnimationCancel.
                if (!isCancel && animation == animatorSet && swipeCloseListener != null) {
                    swipeCloseListener.onClosed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mState = STATE_IDLE;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();

        return animatorSet;
    }

    /**
     * Clamps IV1's offset to the range from minus its height to 0 and maps it linearly to shadow
     * alpha: minus the height gives 0, 0 gives 255.
     */
    protected int getAlpha(float IV1TransY) {
        IV1TransY = IV1TransY > 0 ? 0 : IV1TransY;
        IV1TransY = IV1TransY < -IV1.getHeight() ? -IV1.getHeight() : IV1TransY;

        return (int) (255 * (1 - Math.abs(IV1TransY / IV1.getHeight())));
    }

    /**
     * Adds IV1 at the top and IV2 at the bottom, full width and at each image's current height;
     * with either null neither is added, though both fields are still assigned.
     */
    public void setCovers(ImageView iv1, ImageView iv2) {
        this.IV1 = iv1;
        this.IV2 = iv2;

        if (IV1 != null && IV2 != null) {
            addView(IV1, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, IV1.getHeight(), Gravity.TOP));
            addView(IV2, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, IV2.getHeight(), Gravity.BOTTOM));
        }
    }

    public boolean shouldClose() {
        return IV1 != null && IV2 != null;
    }

    /**
     * A null drawable is ignored and the current shadow kept.
     */
    public void setShadowDrawable(Drawable drawable) {
        if (drawable != null) {
            CompatUtils.setDrawable(shadowIV, drawable);
        }
    }

    public void setSwipeCloseListener(SwipeCloseListener l) {
        this.swipeCloseListener = l;
    }

    /**
     * Negative intervals are stored as 0.
     */
    public void setCloseInterval(int interval) {
        this.mCloseInterval = interval < 0 ? 0 : interval;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator == null ? this.interpolator : interpolator;
    }
}
