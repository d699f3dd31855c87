/*
 * Handles a failed track-info request by closing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string; no track fields are changed.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

// Reports that the track info could not be retrieved
final class Audioplayer_1597102265_69949009c5$19 implements Runnable {
    final Audioplayer_1597102265_69949009c5 activity;

    Audioplayer_1597102265_69949009c5$19(Audioplayer_1597102265_69949009c5 outerRef) {
        this.activity=outerRef;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
