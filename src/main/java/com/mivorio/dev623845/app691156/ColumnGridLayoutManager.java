/*
 * A grid layout manager that, once attached to a RecyclerView, resets its span count from the
 * view's measured width so that each column's width comes close to a reference width divided by
 * the planned count. If the view has no width yet, a one-shot global layout listener redoes the
 * calculation after layout. The view is held through a weak reference that is set on attach and
 * cleared on detach. Every span change goes through setSpanCount, which also stores the count that
 * the listener later starts from.
 */
package com.mivorio.dev623845.app691156;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    protected int columnCount;
    /**
     * The span count given to the constructor, which each attach recomputes from.
     */
    private final int plannedColumnCount;
    protected WeakReference<RecyclerView> recyclerViewRef;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        plannedColumnCount = spanCount;
        recyclerViewRef = new WeakReference<>(null);
    }

    protected final int computeSpanCount(int columnCount) {
        RecyclerView recyclerView = this.recyclerViewRef.get();
        // Not attached to a window: the given count is returned unchanged.
        if (recyclerView == null) {
            return columnCount;
        }
        // A width of 0 means the view has not been laid out yet, so the count is returned as is
        // and the listener recomputes it after the next layout pass.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            return columnCount;
        }
        Context appContext = recyclerView.getContext();

        if (DisplayUtils.useAdaptiveColumns(appContext)) {
            int minDiff = Integer.MAX_VALUE;
            int minDiffCount = columnCount;
            int lastDiff = Integer.MAX_VALUE;
            int width = recyclerView.getWidth();
            int targetColumnWidth = DisplayUtils.getReferenceWidth(appContext) / columnCount;
            // Pick the column count whose column width comes closest to the target width.
            for (int i = 0; i < 9; i++) {
                // At most 9 counts are tried, from columnCount to columnCount+8. Example with a
                // reference width of 1200 and columnCount 3, so a target of 400: at width 1800,
                // count 3 gives diff 200, 4 gives 50, 5 gives 40 and 6 gives 100, so the search
                // stops and returns 5.
                int count = columnCount + i;
                int diff = Math.abs((width / count) - targetColumnWidth);
                if (diff < minDiff) {
                    minDiff = diff;
                    minDiffCount = count;
                } else if (diff > lastDiff) {
                    break;
                }
                lastDiff = diff;
            }
            return minDiffCount;
        }
        return columnCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerViewRef = new WeakReference<>(recyclerView);
        // Starts from the planned count, so attaching again at the same width gives the same count.
        setSpanCount(computeSpanCount(this.plannedColumnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        // While detached, computeSpanCount returns its input unchanged.
        this.recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int columnCount) {
        super.setSpanCount(columnCount);
        // Keeps columnCount in step with every span change, including changes made from outside,
        // because SpanUpdateListener computes from it.
        this.columnCount = columnCount;
    }

    /**
     * Removes itself before doing anything else, so it runs once, then applies the recomputed
     * count to whatever layout manager the view holds at that moment.
     */
    protected final class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // Below API 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.recyclerView.getLayoutManager())
                    .setSpanCount(computeSpanCount(columnCount));
        }
    }
}
