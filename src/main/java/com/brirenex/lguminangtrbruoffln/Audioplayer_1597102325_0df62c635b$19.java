/*
 * Handles a failed track info request on the owner: it closes dialog 3 and shows a long toast with
 * the unable_to_get_track_info string, leaving the owner's track fields untouched.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102325_0df62c635b$19 implements Runnable
{
    final Audioplayer_1597102325_0df62c635b owner;

Audioplayer_1597102325_0df62c635b$19(final Audioplayer_1597102325_0df62c635b owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);
        // owner serves as the Context. Toast needs a thread with a Looper, such as the UI thread.
        // trackInfoReady is not set here.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
