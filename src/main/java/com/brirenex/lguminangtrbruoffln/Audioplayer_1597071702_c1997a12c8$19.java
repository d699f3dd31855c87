/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained,
 * leaving the activity's track fields unchanged.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597071702_c1997a12c8$19 implements Runnable {
    final Audioplayer_1597071702_c1997a12c8 activity;
    
    Audioplayer_1597071702_c1997a12c8$19(final Audioplayer_1597071702_c1997a12c8 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is dismissed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
