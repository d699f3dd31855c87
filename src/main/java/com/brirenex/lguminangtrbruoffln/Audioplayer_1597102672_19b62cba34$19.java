/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained,
 * without opening dialog 2 or ending the request.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102672_19b62cba34$19 implements Runnable {
	final Audioplayer_1597102672_19b62cba34 audioplayer;
    
    Audioplayer_1597102672_19b62cba34$19(final Audioplayer_1597102672_19b62cba34 audioplayer) {
        this.audioplayer = audioplayer;
    }
    
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
