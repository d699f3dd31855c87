package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity activity;

    AudioplayerActivity$19(AudioplayerActivity audioplayerActivity) {
        this.activity = audioplayerActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first so it does not stay on screen.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
