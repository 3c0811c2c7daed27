/*
 * Robolectric tests of the split-reveal back handling and the pull-zoom list. Page inflates its
 * layout with every FrameLayout swapped for a SwipeCloseView, and Host shows Page first. The first
 * test replaces the page, presses back twice during the close, and expects a single pop with the
 * activity still open; a third back then finishes it. The second test drags a 30-row
 * PullZoomRecyclerView that has no zoom view and expects it to stay at its top. idle advances the
 * paused main looper so posted animations and delays run.
 */
package com.lanbelor.android.views.SplitReveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.views.view.SwipeBackLayout.PullZoomRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The split reveal's swipe-close and back handling, and the pull-zoom list. */
@RunWith(RobolectricTestRunner.class)
public class GestureViewsTest {

    /** A page whose root frame is a swipe-close view (no layout of the app holds one). */
    public static class Page extends SplitRevealFragment {
        @Override protected int getContentLayout() { return R.layout.activity_main; }
        @Override protected int getContentView() { return R.id.container; }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // The inflater is a clone bound to the fragment's context. The factory returns null
            // for other tags, so they inflate normally.
            LayoutInflater swipe = LayoutInflater.from(getContext().getApplicationContext()).cloneInContext(getContext());
            swipe.setFactory((name, context, attrs) -> "FrameLayout".equals(name) ? new SwipeCloseView(context, attrs) : null);
            return super.onCreateView(swipe, container, state);
        }
    }

    public static class Host extends SplitRevealActionBarActivity {
        @Override protected int getContentLayout() { return R.layout.activity_main; }
        @Override protected int getFragmentContainer() { return R.id.container; }
        @Override protected Fragment getInitialFragment() { return new Page(); }
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void backClosesTheReplacedPageOnceThenLeaves() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Lets the initial fragment transaction and any posted work run before the first fragment
        // is read.
        idle(100);
        Fragment first = host.getSupportFragmentManager().findFragmentById(R.id.container);
        Page next = new Page();
        host.replaceFragment(next, 200);
        idle(1000);
        // Once the replacement has settled, the new page is expected to close before it pops.
        assertTrue(next.shouldCloseToPop());

        // Back twice while the covers close: the page pops once, back to the first one.
        host.onBackPressed();
        host.onBackPressed();
        // The second back arrives while the first close is still running. The root swipe view must
        // still be in its closing state.
        SwipeCloseView swipe = (SwipeCloseView) next.getView();
        assertEquals(SwipeCloseView.STATE_CLOSING, swipe.mState);
        idle(1500);
        // After the close ends, the activity is still open and the first fragment is back. The
        // second press neither popped again nor left.
        assertFalse(host.isFinishing());
        assertSame(first, host.getSupportFragmentManager().findFragmentById(R.id.container));

        host.onBackPressed();
        idle(1000);
        // With only the first page left, back finishes the activity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void pullingListWithoutZoomViewLeavesItAtTop() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No zoom view is ever set on this list.
        PullZoomRecyclerView list = new PullZoomRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("第" + position + "行");
            }
            @Override public int getItemCount() { return 30; }
        });
        host.setContentView(list);
        idle(100);

        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN at y 100, then six downward moves of 50px each up to y 400.
        for (float y = 100; y <= 400; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
        idle(500);
        // A downward drag from the top leaves the list unscrolled once the half-second idle is
        // over.
        assertEquals(0, list.computeVerticalScrollOffset());
    }
}
