/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * obtained. Unlike the success paths, it does not call finishTrackInfoRequest.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1597069929_02128aea15 owner;

    TrackInfoErrorRunnable(final Audioplayer_1597069929_02128aea15 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
