/*
 * Run when track info cannot be fetched: removes dialog 3 from the activity and shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597070660_26fd639205$19 implements Runnable {
    final Audioplayer_1597070660_26fd639205 activity;

    Audioplayer_1597070660_26fd639205$19(Audioplayer_1597070660_26fd639205 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed before the message appears.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
