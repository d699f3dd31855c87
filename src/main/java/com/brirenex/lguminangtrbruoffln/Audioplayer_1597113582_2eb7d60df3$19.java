/*
 * Runnable that dismisses dialog 3 and then shows a long toast with the string resource
 * unable_to_get_track_info.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597113582_2eb7d60df3$19 implements Runnable {

    final Audioplayer_1597113582_2eb7d60df3 audioplayer;

    Audioplayer_1597113582_2eb7d60df3$19(Audioplayer_1597113582_2eb7d60df3 audioplayer_) {
        audioplayer = audioplayer_;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
