/*
 * Base activity that plays a split-reveal transition: the outgoing screen is snapshotted, cut at a
 * vertical coordinate into two image strips laid over the new screen as separate windows, and the
 * strips slide apart. Launching passes the strip bounds through intent extras, while the bitmap
 * itself travels in SplitRevealUtils' static field, so takeSnapshot must run before the receiving
 * onCreate calls prepare. The same sequence runs in place when a fragment is replaced. When the
 * slide ends, the strips go either to a SwipeCloseView owned by the activity or to a
 * SplitRevealFragment, which can later close the screen by swipe or back press.
 */
package com.lanbelor.android.views.SplitReveal;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

public abstract class SplitRevealActionBarActivity extends ActionBarActivity {

    private AnimatorSet animatorSet;
    private ImageView firstPartIV;
    private ImageView secondPartIV;
    private SwipeCloseView swipeCloseView;
    private Fragment initialFragment;
    private Fragment currentFragment;

    /**
     * Layout resource inflated in onCreate; the three hooks below return 0 or null to switch their
     * feature off.
     */
    protected abstract int getContentLayout();

    /**
     * Id of the view that hosts fragments; 0 means no fragment is added in onCreate and
     * replaceFragment does nothing.
     */
    protected int getFragmentContainer() {
        return 0;
    }

    /**
     * Id of a view in the layout; the activity itself handles swipe closing only when this view is
     * a SwipeCloseView and the initial fragment is not a SplitRevealFragment.
     */
    protected int getContentView() {
        return 0;
    }

    /**
     * Fragment added to the container in onCreate without a back-stack entry, so popping never
     * removes it.
     */
    protected Fragment getInitialFragment() {
        return null;
    }

    /**
     * Starts intent with the split reveal, cutting the current screen at splitYPos in screen
     * pixels; see _startActivity.
     */
    public void startActivity(Intent intent, int splitYPos) {
        this._startActivity(intent, splitYPos);
    }

    /**
     * Swaps in fragment with a back-stack entry, then plays the reveal over the screen. Because
     * commit only schedules the transaction, the snapshot taken right after still shows the
     * outgoing fragment, which is what the strips must depict. The strips are kept in locals
     * rather than the fields, so onStop does not cancel this animation.
     */
    public void replaceFragment(final Fragment fragment, int splitYCoord) {
        if (fragment != null && this.getFragmentContainer() != 0) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(this.getFragmentContainer(), fragment)
                    .setCustomAnimations(0, 0)
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .addToBackStack(null)
                    .commit();

            currentFragment = fragment;

            Map<String, Object> m = SplitRevealUtils.takeSnapshot(this, splitYCoord);
            int[] src1stPart = (int[]) m.get(SplitRevealUtils.EXTRA_FIRST_PART_LOC);
            int[] src2ndPart = (int[]) m.get(SplitRevealUtils.EXTRA_SECOND_PART_LOC);
            List<ImageView> ret = SplitRevealUtils.prepare(this, src1stPart, src2ndPart);
            ImageView firstPartIV = ret.get(0);
            ImageView secondPartIV = ret.get(1);

            // Captured for the listener: when the slide ends, the new fragment takes over the
            // strips as its swipe covers if it is a SplitRevealFragment.
            final Fragment currentFragment = fragment;
            SplitRevealUtils.animate(this, firstPartIV, secondPartIV, new SplitRevealUtils.AnimationListener() {
                @Override
                public void onAnimationStart(ImageView iv1, ImageView iv2) {

                }

                @Override
                public void onAnimationEnd(ImageView iv1, ImageView iv2) {
                    if (currentFragment instanceof SplitRevealFragment) {
                        ((SplitRevealFragment) currentFragment).setCovers(iv1, iv2);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes to super directly, bypassing this class's deprecated setContentView override.
        super.setContentView(this.getContentLayout());
        initialFragment = currentFragment = getInitialFragment();

        // No back-stack entry is added here, so the back stack is empty while the initial fragment
        // shows; SplitRevealFragment uses that count to finish the activity instead of popping.
        if (initialFragment != null && this.getFragmentContainer() != 0) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .add(this.getFragmentContainer(), initialFragment)
                    .setCustomAnimations(0, 0)
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commit();
        }

        if (this.getContentView() != 0) {
            View container = findViewById(this.getContentView());
            // When the initial fragment is a SplitRevealFragment, swipe closing is left to the
            // fragment and this view gets no listener.
            if (container instanceof SwipeCloseView && !(this.getInitialFragment() instanceof SplitRevealFragment)) {
                swipeCloseView = (SwipeCloseView) findViewById(this.getContentView());
                // Swipe-closing finishes with no exit transition, so the screen does not animate
                // again after the swipe.
                swipeCloseView.setSwipeCloseListener(new SwipeCloseView.SwipeCloseListener() {
                    @Override
                    public void onClosed() {
                        SplitRevealActionBarActivity.this.finish();
                        SplitRevealActionBarActivity.this.overridePendingTransition(0, 0);
                    }
                });
            }
        }

        // These extras exist only when the activity was launched through _startActivity; a plain
        // launch skips the reveal.
        int[] firstPartLoc = this.getIntent().getIntArrayExtra(SplitRevealUtils.EXTRA_FIRST_PART_LOC);
        int[] secondPartLoc = this.getIntent().getIntArrayExtra(SplitRevealUtils.EXTRA_SECOND_PART_LOC);
        if (firstPartLoc != null &&
                secondPartLoc != null) {
            List<ImageView> ret = SplitRevealUtils.prepare(this, firstPartLoc, secondPartLoc);
            firstPartIV = ret.get(0);
            secondPartIV = ret.get(1);

            // Kept in the field so onStop can cancel it; a cancel still reaches onAnimationEnd
            // below, so the covers are handed over either way.
            animatorSet = SplitRevealUtils.animate(this, firstPartIV, secondPartIV, new SplitRevealUtils.AnimationListener() {
                @Override
                public void onAnimationStart(ImageView iv1, ImageView iv2) {

                }

                @Override
                public void onAnimationEnd(ImageView iv1, ImageView iv2) {
                    // The strips go to the activity's swipe view, or to the initial fragment when
                    // it is a SplitRevealFragment and a container id is set.
                    if (!(initialFragment instanceof SplitRevealFragment)) {
                        if (swipeCloseView != null) {
                            swipeCloseView.setCovers(iv1, iv2);
                        }
                    } else if (initialFragment instanceof SplitRevealFragment) {
                        if (getFragmentContainer() != 0) {
                            ((SplitRevealFragment) initialFragment).setCovers(iv1, iv2);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Cancelling a running slide triggers the utility's cancel handler, which removes the
        // strip windows and still reports onAnimationEnd.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        if (swipeCloseView != null) {
            swipeCloseView.cancelAnimation();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back handling follows a fixed order: the activity's swipe-close view first, then a
        // fragment that asks to close, then the default behaviour. The fragment asked is the one the
        // container shows now: a pop since the last replace leaves the old one removed.
        currentFragment = getSupportFragmentManager().findFragmentById(this.getFragmentContainer());
        if (swipeCloseView != null) {
            swipeCloseView.close();
        } else if (currentFragment instanceof SplitRevealFragment && ((SplitRevealFragment) currentFragment).shouldCloseToPop()) {
            ((SplitRevealFragment) currentFragment).closeCoverAndPop();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @Deprecated
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * The snapshot is stored statically, so only the strip bounds ride in the intent. Example: an
     * 1800-pixel snapshot split at 1000 with 200 pixels of bars gives the extras {0,800,200} and
     * {800,1800,200}.
     */
    protected void _startActivity(Intent intent, int splitYCoord) {
        Map<String, Object> m = SplitRevealUtils.takeSnapshot(this, splitYCoord);
        int[] src1stPart = (int[]) m.get(SplitRevealUtils.EXTRA_FIRST_PART_LOC);
        int[] src2ndPart = (int[]) m.get(SplitRevealUtils.EXTRA_SECOND_PART_LOC);

        intent.putExtra(SplitRevealUtils.EXTRA_FIRST_PART_LOC, src1stPart);
        intent.putExtra(SplitRevealUtils.EXTRA_SECOND_PART_LOC, src2ndPart);

        this.startActivity(intent);
        // No system transition is played, so the strips alone carry the visual change.
        this.overridePendingTransition(0, 0);
    }
}
