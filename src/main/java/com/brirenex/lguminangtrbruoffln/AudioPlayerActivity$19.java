package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {
    final AudioPlayerActivity this$0;

    AudioPlayerActivity$19(AudioPlayerActivity outer) {
        this.this$0 = outer;
    }

    @Override public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the toast appears.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
