/*
 * Runnable that closes dialog 3 and shows a long toast saying track info is unavailable, without
 * touching the activity's track fields.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597071400_eb62bb3ff8$19
implements Runnable {
    final Audioplayer_1597071400_eb62bb3ff8 activity;

    Audioplayer_1597071400_eb62bb3ff8$19(Audioplayer_1597071400_eb62bb3ff8 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
