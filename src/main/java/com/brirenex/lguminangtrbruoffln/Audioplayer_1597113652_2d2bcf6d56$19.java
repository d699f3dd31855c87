/*
 * Closes dialog 3 and shows a long toast reporting that track info could not be fetched; unlike
 * $17 and $18, it opens no dialog.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597113652_2d2bcf6d56$19 implements Runnable {

    final Audioplayer_1597113652_2d2bcf6d56 outer;

    Audioplayer_1597113652_2d2bcf6d56$19(Audioplayer_1597113652_2d2bcf6d56 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                        Toast.LENGTH_LONG).show();
    }
}
