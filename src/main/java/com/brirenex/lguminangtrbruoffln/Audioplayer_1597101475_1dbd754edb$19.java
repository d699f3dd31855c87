/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597101475_1dbd754edb$19 implements Runnable {
    final Audioplayer_1597101475_1dbd754edb activity;

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1597101475_1dbd754edb$19(Audioplayer_1597101475_1dbd754edb activity) {
        this.activity = activity;
    }
}
