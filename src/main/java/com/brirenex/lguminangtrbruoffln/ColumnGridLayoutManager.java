package com.brirenex.lguminangtrbruoffln;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A manager for RecyclerViews that puts elements in a grid into columns based on the
 * width available in the attached RecyclerView.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /** Layout listener wrapper class for adjusting the amount of columns in a grid. */
    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

        /**
         * Which recycler view to adapt on layout. An instance of this class must be
         * created on each recycler view to adapt.
         */
        private RecyclerView recyclerView;

        /**
         * Constructor for the layout listener.
         * @param recyclerView The recycler view to adjust the amount of columns.
         */
        public SpanCountLayoutListener(RecyclerView recyclerView) {
            // Each listener adjusts only the RecyclerView it was created for.
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {

            // Remove the listener.
            // removeOnGlobalLayoutListener exists from API 16, so older releases use the
            // deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                // The listener removes itself first so it runs once per registration.
                // computeSpanCount may register a new one if the width is still 0.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Compute the span count now that the width of the view is known. The desired count
            // stays the minimum for the next computation.
            ColumnGridLayoutManager.super.setSpanCount(
                    ColumnGridLayoutManager.this.computeSpanCount(ColumnGridLayoutManager.this.spanCount)
            );

        }

    }

    /** The desired amount of span in the grid controlled by this column manager. */
    protected int spanCount;

    /**
     * Reference to the attached {@link RecyclerView}. */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    /**
     * Creates an instance of a GridLayoutManager for the specified context and
     * columns desired.
     * @param context The environment context to create this GridLayoutManager.
     * @param spanCount The desired amount of columns to use as a mimimum since the final
     *                  amount will always be the same or larger.
     */
    public ColumnGridLayoutManager(Context context, int spanCount) {
        // GridLayoutManager's constructor calls setSpanCount, so the override below records
        // spanCount in the field.
        super(context, spanCount);
    }

    /**
     * Calculates the appropriate number of columns for a grid from the width of the
     * attached RecyclerView. If the RecyclerView has no width yet, the computation is
     * repeated once it has been laid out.
     * @param spanCount A number of columns, often set by the user.
     * @return the computed number of columns.
     */
    protected final int computeSpanCount(int spanCount) {
        // There is no view before attach or after detach, so the requested count is returned
        // unchanged.
        final RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return spanCount;
        }
        // The width is 0 until the first layout. The computation is deferred to a layout listener,
        // and the requested count is used meanwhile.
        if (rv.getWidth() == 0) {
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(rv));
            return spanCount;
        }
        Context context = rv.getContext();
        if (ScreenUtils.useAdaptiveColumns(context)) {
            // Try up to nine column counts from the desired one and keep the one whose column
            // width is closest to the reference width, stopping once the difference grows.
            final int maxColumns = spanCount + 9;
            final int rvWidth    = rv.getWidth();
            final int referenceWidth = ScreenUtils.getReferenceWidth(context);
            // This is the target column width. It requires spanCount of at least 1. For example, a
            // reference width of 1080 with 2 columns gives 540.
            final int targetWidth = referenceWidth / spanCount;
            int oldDifference    = Integer.MAX_VALUE;
            int resultColumns    = spanCount;
            for (int columns = spanCount; columns < maxColumns; columns++) {
                // With rvWidth 1920 and target 540, the differences are 420, 100, 60 and 156 for
                // 2, 3, 4 and 5 columns, so the loop stops at 5 and keeps 4.
                int columnWidth = rvWidth / columns;
                int difference  = Math.abs(columnWidth - targetWidth);
                if (difference < oldDifference) {
                    oldDifference = difference;
                    resultColumns = columns;
                } else if (difference > oldDifference) {
                    break;
                }
            }
            spanCount = resultColumns;
        }
        return spanCount;

    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Only the grid takes the result, so later computations start again from the desired
        // count.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Clearing the reference makes computeSpanCount return its argument until the next attach.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // A count set by any caller becomes the minimum for the next computation.
        this.spanCount = spanCount;
    }

}
