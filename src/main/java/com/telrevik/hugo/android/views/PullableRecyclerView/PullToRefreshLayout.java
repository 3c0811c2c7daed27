/*
 * Wraps a scrolling child in a pull-to-refresh frame. dispatchTouchEvent turns vertical finger
 * moves into pullDownY or pullUpY, and onLayout shifts the header label, the child and the footer
 * label by their difference. Releasing past a label's measured height moves state to REFRESHING or
 * LOADING and calls OnPullListener. The caller must then call refreshFinish or loadmoreFinish.
 * That shows a result text, sets DONE for 500 ms, then returns to INIT and animates back to rest.
 * OnPullProcessListener is told of each stage along the way.
 */
package com.telrevik.hugo.android.views.PullableRecyclerView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull down to refresh, pull up to load more. Its one child, from the layout, must implement
 * Pullable; the header and footer labels are added here.
 */
public class PullToRefreshLayout extends FrameLayout {

    /** Results for refreshFinish and loadmoreFinish. */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    /** position argument of OnPullProcessListener: the header or the footer. */
    public static final int REFRESH = 1;
    public static final int LOADMORE = 2;

    /**
     * State machine: INIT at rest or under the threshold, RELEASE_TO_* past the threshold,
     * REFRESHING/LOADING after release, and DONE between a finish call and the return to INIT.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    private int state = INIT;
    /**
     * Exposed header and footer heights in pixels. A touch can only start growing one of them
     * while the other is 0, so at most one is nonzero.
     */
    private float pullDownY;
    private float pullUpY;
    private float lastY;
    /**
     * True while the current gesture moves the layout. Its moves and its release are then consumed
     * here instead of reaching the child.
     */
    private boolean pulling;
    /**
     * Makes sure the child gets a single ACTION_CANCEL per gesture.
     */
    private boolean childCancelled;
    private View pullableView;
    private TextView refreshView;
    private TextView loadMoreView;
    private OnPullListener onPullListener;
    private OnPullProcessListener onPullProcessListener;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be read before makeLabel adds the labels, which become children 1 and 2.
        // dispatchTouchEvent casts this child to Pullable.
        pullableView = getChildAt(0);
        refreshView = makeLabel();
        loadMoreView = makeLabel();
        updateLabels();
    }

    private TextView makeLabel() {
        TextView label = new TextView(getContext());
        // 20dp vertical padding. The label's measured height, padding included, is both the pull
        // threshold and the offset held while busy.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        label.setPadding(0, pad, 0, pad);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    private void updateLabels() {
        // The header shows a release prompt, a busy text or the default pull prompt, depending on
        // state. The footer works the same way for loading.
        refreshView.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
        loadMoreView.setText(state == RELEASE_TO_LOAD ? "释放立即加载" : state == LOADING ? "正在加载..." : "上拉加载更多");
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    public void setOnRefreshProcessListener(OnPullProcessListener listener) {
        onPullProcessListener = listener;
    }

    public View getPullableView() {
        return pullableView;
    }

    /** Ends a refresh in progress with SUCCEED or FAIL. */
    public void refreshFinish(int refreshResult) {
        // Does nothing unless a refresh is running, so a repeated or late call has no effect.
        if (state == REFRESHING) {
            finish(refreshView, refreshResult == SUCCEED ? "刷新成功" : "刷新失败", REFRESH);
        }
    }

    /** Ends a load in progress with SUCCEED or FAIL. */
    public void loadmoreFinish(int loadResult) {
        if (state == LOADING) {
            finish(loadMoreView, loadResult == SUCCEED ? "加载成功" : "加载失败", LOADMORE);
        }
    }

    /**
     * While state is DONE, moves no longer change the pull. The result text stays on the label
     * until a new pull from zero or a state change rewrites it.
     */
    private void finish(View view, String text, int position) {
        ((TextView) view).setText(text);
        state = DONE;
        if (onPullProcessListener != null) {
            onPullProcessListener.onFinish(view, position);
        }
        // After 500 ms the layout goes back to INIT. Because INIT targets 0, settle slides the
        // label out of sight.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                settle();
            }
        }, 500);
    }

    private void setState(int newState) {
        // Moves that stay in the same state trigger no repeated labels or callbacks.
        if (state == newState) {
            return;
        }
        state = newState;
        updateLabels();
        if (onPullProcessListener == null) {
            return;
        }
        // The pull direction is read from pullDownY: a footer pull always has pullDownY at 0.
        View view = pullDownY > 0 ? refreshView : loadMoreView;
        int position = pullDownY > 0 ? REFRESH : LOADMORE;
        // Crossing the threshold fires onStart and entering a busy state fires onHandling. A drop
        // back to INIT fires nothing.
        if (newState == RELEASE_TO_REFRESH || newState == RELEASE_TO_LOAD) {
            onPullProcessListener.onStart(view, position);
        } else if (newState == REFRESHING || newState == LOADING) {
            onPullProcessListener.onHandling(view, position);
        }
    }

    /** Slides the header or footer to its resting place: shown while busy, hidden otherwise. */
    private void settle() {
        final boolean down = pullDownY > 0;
        // Example: a 60px header released at 90px moves to REFRESHING, and the animation runs from
        // 90 to 60 so the header stays fully in view. Under the threshold it runs to 0.
        float target = state == REFRESHING ? refreshView.getMeasuredHeight() : state == LOADING ? loadMoreView.getMeasuredHeight() : 0;
        ValueAnimator animator = ValueAnimator.ofFloat(down ? pullDownY : pullUpY, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the offset back and requests a layout, so onLayout moves the
                // views.
                float value = (Float) animation.getAnimatedValue();
                if (down) {
                    pullDownY = value;
                } else {
                    pullUpY = value;
                }
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts unpulled. Its first moves decide whether the layout or the
                // child handles it.
                lastY = ev.getY();
                pulling = false;
                childCancelled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the pull feels resisted.
                float dy = (ev.getY() - lastY) / 2;
                // lastY moves on every event, so dy is the change per move. A 40px finger move
                // changes the pull by 20px.
                lastY = ev.getY();
                // While REFRESHING, LOADING or DONE, moves skip this block and go to the child.
                if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                    Pullable pullable = (Pullable) pullableView;
                    // Continues a header pull already open. Or starts one when the finger moves
                    // down, no footer is showing and the child is at its top.
                    if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown())) {
                        startPull(pullDownY, refreshView, REFRESH);
                        // Clamped at 0, so moving the finger back up closes the header but never
                        // turns into a footer pull within this branch.
                        pullDownY = Math.max(0, pullDownY + dy);
                        // Going back under the header's height returns to INIT, so a release there
                        // does not refresh.
                        setState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                        onPull(refreshView, pullDownY, REFRESH);
                    } else if (pullUpY > 0 || (dy < 0 && pullDownY == 0 && pullable.canPullUp())) {
                        startPull(pullUpY, loadMoreView, LOADMORE);
                        pullUpY = Math.max(0, pullUpY - dy);
                        setState(pullUpY >= loadMoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                        onPull(loadMoreView, pullUpY, LOADMORE);
                    } else {
                        // Nothing is pulled, so the event goes to the child unchanged.
                        pulling = false;
                    }
                }
                if (pulling) {
                    if (!childCancelled) {
                        // The child stops scrolling while the layout itself moves.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        // Copies the event so the original keeps its action. The copy is recycled
                        // after use.
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        childCancelled = true;
                    }
                    // Returning true keeps this move from the child while the layout itself moves.
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL counts as a release. Past the threshold the busy state starts;
                // otherwise state is already INIT and settle closes the label.
                if (pulling) {
                    pulling = false;
                    if (state == RELEASE_TO_REFRESH) {
                        // State changes before the listener runs, so the busy text and onHandling
                        // come before onRefresh.
                        setState(REFRESHING);
                        if (onPullListener != null) {
                            onPullListener.onRefresh(this);
                        }
                    } else if (state == RELEASE_TO_LOAD) {
                        setState(LOADING);
                        if (onPullListener != null) {
                            onPullListener.onLoadMore(this);
                        }
                    }
                    settle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startPull(float distance, View view, int position) {
        pulling = true;
        // A pull starting from zero resets the labels, clearing any result text left by finish,
        // and fires onPrepare once.
        if (distance == 0) {
            updateLabels();
            if (onPullProcessListener != null) {
                onPullProcessListener.onPrepare(view, position);
            }
        }
    }

    private void onPull(View view, float distance, int position) {
        if (onPullProcessListener != null) {
            onPullProcessListener.onPull(view, distance, position);
        }
    }

    /**
     * Sizes come from FrameLayout's onMeasure; only placement happens here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;
        // Example: with pullDownY 45.6 the offset is 46. The header ends at 46 and the child
        // starts at 46. With pullUpY 30 the offset is -30, and the footer starts 30px above the
        // bottom.
        int offset = Math.round(pullDownY - pullUpY);
        refreshView.layout(0, offset - refreshView.getMeasuredHeight(), w, offset);
        pullableView.layout(0, offset, w, offset + h);
        loadMoreView.layout(0, offset + h, w, offset + h + loadMoreView.getMeasuredHeight());
    }

    /**
     * Called once per release past the threshold. The layout stays busy and ignores pulls until
     * refreshFinish or loadmoreFinish is called.
     */
    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** Progress of a pull; position is REFRESH or LOADMORE. */
    public interface OnPullProcessListener {
        /** A pull began. */
        void onPrepare(View refreshView, int position);

        /** The pull went far enough to trigger on release. */
        void onStart(View refreshView, int position);

        /** Refreshing or loading began. */
        void onHandling(View refreshView, int position);

        /** refreshFinish or loadmoreFinish was called. */
        void onFinish(View refreshView, int position);

        /**
         * Called on every move of a pull with the new distance in pixels, after halving.
         */
        void onPull(View refreshView, float pullDistance, int position);
    }
}
