/*
 * Runnable for the activity that closes dialog 3 and then shows a long toast saying the track info
 * could not be obtained.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {
    final AudioPlayerActivity activity;

    AudioPlayerActivity$19(AudioPlayerActivity outer) {
        this.activity = outer;
    }

    @Override public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed before the toast appears.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
