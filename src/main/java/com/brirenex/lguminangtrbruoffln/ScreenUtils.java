/*
 * Gives column sizing a fixed reference width, which is the smaller screen dimension. It also
 * tells whether the current width is larger than that reference, which is true only while the
 * screen is wider than it is tall.
 */
package com.brirenex.lguminangtrbruoffln;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen measures that {@link ColumnGridLayoutManager} sizes its columns by. */
final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The screen width that the desired column count is meant for: the narrower side of the
     * screen, which is its width when held upright.
     */
    static int getReferenceWidth(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** Columns adapt to the width where the screen is wider than the reference width. */
    static boolean useAdaptiveColumns(Context context) {
        // On a 1080 by 1920 screen held upright, 1080 is not greater than 1080, so the result is
        // false; turned sideways, 1920 is greater than 1080, so it is true. A square screen always
        // gives false.
        return context.getResources().getDisplayMetrics().widthPixels > getReferenceWidth(context);
    }
}
