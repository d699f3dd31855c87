/*
 * Runnable that removes dialog 3 from the player activity, then shows the unable-to-get-track-info
 * string as a long toast over that activity.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class ErrorToastTask implements Runnable {
    final Audioplayer_1597072129_424d34d67e player;

    ErrorToastTask(Audioplayer_1597072129_424d34d67e player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Dialog 3 shows that the track info is being retrieved.
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
