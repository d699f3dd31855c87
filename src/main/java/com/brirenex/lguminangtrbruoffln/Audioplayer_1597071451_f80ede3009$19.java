/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597071451_f80ede3009$19 implements Runnable {
    final Audioplayer_1597071451_f80ede3009 owner;

    Audioplayer_1597071451_f80ede3009$19(
            Audioplayer_1597071451_f80ede3009 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
