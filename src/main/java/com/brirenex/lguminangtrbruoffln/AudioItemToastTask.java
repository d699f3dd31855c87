package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user that the track info could not be obtained.
 */

final class AudioItemToastTask implements Runnable {

    final Audioplayer_1597071634_d136a9f525 owner;

    AudioItemToastTask(Audioplayer_1597071634_d136a9f525 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        // The loading dialog is closed even though no info dialog follows.
        owner.removeDialog(3);

        // Toast.makeText needs a thread with a Looper, so this task must run on such a thread.
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
