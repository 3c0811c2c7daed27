/*
 * Base fragment whose layout may hold a SwipeCloseView that closes it by swipe or back press,
 * either popping the back stack or finishing the activity. It receives the reveal strips as covers
 * from the host activity through setCovers, which may arrive before or after onCreateView, so the
 * covers are stored and passed on whichever comes second. Launches and replacements go through the
 * host SplitRevealActionBarActivity so that they get the split reveal.
 */
package com.lanbelor.android.views.SplitReveal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class SplitRevealFragment extends Fragment {

    private SwipeCloseView swipeCloseView;
    private ImageView coverIV1, coverIV2;

    protected int getContentView() {
        return 0;
    }

    protected abstract int getContentLayout();

    public void startActivity(Intent intent, int splitYPos) {
        // Other hosts get a plain launch with no reveal.
        if (this.getActivity() instanceof SplitRevealActionBarActivity) {
            ((SplitRevealActionBarActivity) this.getActivity()).startActivity(intent, splitYPos);
        } else {
            this.startActivity(intent);
        }
    }

    /**
     * Requires a SplitRevealActionBarActivity host; with any other activity the cast throws.
     */
    public void replaceWith(Fragment fragment, int splitYCoord) {
            ((SplitRevealActionBarActivity) this.getActivity()).replaceFragment(fragment, splitYCoord);
    }

    public void setCovers(ImageView iv1, ImageView iv2) {
        coverIV1 = iv1;
        coverIV2 = iv2;
        if (swipeCloseView != null) {
            swipeCloseView.setCovers(iv1, iv2);
        }
    }

    /**
     * False while no swipe view exists, which lets the activity's default back handling run.
     */
    public boolean shouldCloseToPop() {
        return swipeCloseView != null && swipeCloseView.shouldClose();
    }

    public void closeCoverAndPop() {
        if (swipeCloseView != null) {
            swipeCloseView.close();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(this.getContentLayout(), container, false);

        if (this.getContentView() != 0) {
            View containerView = v.findViewById(this.getContentView());
            if (containerView instanceof SwipeCloseView) {
                swipeCloseView = (SwipeCloseView) containerView;
                // Passes covers stored by an earlier setCovers call; both may still be null.
                swipeCloseView.setCovers(coverIV1, coverIV2);
                swipeCloseView.setSwipeCloseListener(new SwipeCloseView.SwipeCloseListener() {
                    @Override
                    public void onClosed() {
                        // With no back-stack entry (the initial fragment) the whole activity
                        // finishes; otherwise only the top fragment is popped.
                        if (SplitRevealFragment.this.getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            SplitRevealFragment.this.getActivity().finish();
                        } else {
                            SplitRevealFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            }
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        if (swipeCloseView != null) {
            swipeCloseView.cancelAnimation();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removes the covers from the swipe view so they are not kept in its hierarchy once the
        // view is torn down.
        if (swipeCloseView != null) {
            if (coverIV1 != null) {
                swipeCloseView.removeView(coverIV1);
            }

            if (coverIV2 != null) {
                swipeCloseView.removeView(coverIV2);
            }
        }
        super.onDestroyView();
    }
}
