/*
 * Checks that ColumnGridLayoutManager replaces the span count it is given with one derived from
 * the RecyclerView's width. The qualifiers give a 1920dp-wide screen at mdpi, so the view is 1920
 * px wide once laid out. A width of 1920 gives 4 columns. A view not yet measured keeps the 2 it
 * was given until layout runs. Detaching and reattaching the view must leave the count unchanged.
 */
package com.brirenex.lguminangtrbruoffln;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ColumnGridLayoutManagerTest {

    /**
     * Set as the content view, so it takes the window's full width once laid out.
     */
    private RecyclerView attachedRecyclerView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        activity.setContentView(recyclerView);
        return recyclerView;
    }

    /** Detaches the view and attaches it again, as when a kept view is shown anew. */
    private void reattach(RecyclerView recyclerView) {
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        parent.removeView(recyclerView);
        parent.addView(recyclerView);
        // Idles so that the layout following the re-attach runs before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wideViewGetsColumnsClosestToReferenceWidth() {
        RecyclerView recyclerView = attachedRecyclerView();
        // Laying out before the manager is set means the width is already known, so the count is 4
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1920, recyclerView.getWidth());

        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(manager);

        assertEquals(4, manager.getSpanCount());
        reattach(recyclerView);
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    public void viewWithoutWidthGetsColumnsAfterLayout() {
        RecyclerView recyclerView = attachedRecyclerView();
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(manager);
        // No layout has run yet, so the width is 0 and the given 2 stays.
        assertEquals(2, manager.getSpanCount());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, manager.getSpanCount());
        reattach(recyclerView);
        assertEquals(4, manager.getSpanCount());
    }
}
