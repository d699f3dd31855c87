/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string. It leaves the
 * track fields, trackInfoLoaded and dialog 2 untouched.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102550_f5118acf1d$19 implements Runnable {
    final Audioplayer_1597102550_f5118acf1d outer;

    Audioplayer_1597102550_f5118acf1d$19(Audioplayer_1597102550_f5118acf1d activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
