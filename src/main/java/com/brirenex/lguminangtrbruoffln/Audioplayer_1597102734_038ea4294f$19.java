package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

// Runnable that closes the progress dialog and reports that the track info is unavailable
final class Audioplayer_1597102734_038ea4294f$19 implements Runnable {
    final Audioplayer_1597102734_038ea4294f activity;

    Audioplayer_1597102734_038ea4294f$19(Audioplayer_1597102734_038ea4294f activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
