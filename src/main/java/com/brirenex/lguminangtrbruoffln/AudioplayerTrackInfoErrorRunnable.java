/*
 * Runs the failure path of a track-info request: it removes dialog 3 and shows a long toast saying
 * the track info could not be obtained.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class AudioplayerTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1597113425_73fcc0a382 audioplayer;

    AudioplayerTrackInfoErrorRunnable(Audioplayer_1597113425_73fcc0a382 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
