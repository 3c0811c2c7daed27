// Stand-in for the QuickReturn library's RecyclerView listener: slides the footer out when scrolling down, back when scrolling up.
package com.etiennelawlor.quickreturn.library.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;

public class QuickReturnRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {
    private final View footer;
    private final int minFooterTranslation;

    private QuickReturnRecyclerViewOnScrollListener(Builder builder) {
        footer = builder.footer;
        minFooterTranslation = builder.minFooterTranslation;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        float y = Math.max(0, Math.min(minFooterTranslation, footer.getTranslationY() + dy));
        footer.setTranslationY(y);
    }

    public static class Builder {
        private View footer;
        private int minFooterTranslation;

        public Builder(QuickReturnViewType viewType) {
        }

        public Builder footer(View footer) {
            this.footer = footer;
            return this;
        }

        public Builder minFooterTranslation(int minFooterTranslation) {
            this.minFooterTranslation = minFooterTranslation;
            return this;
        }

        /**
         * Ignored here, so the footer stays wherever scrolling leaves it. With the flag set, the
         * library snaps the footer fully shown or hidden once scrolling stops.
         */
        public Builder isSnappable(boolean snappable) {
            return this;
        }

        public QuickReturnRecyclerViewOnScrollListener build() {
            return new QuickReturnRecyclerViewOnScrollListener(this);
        }
    }
}
