/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, using the
 * player as the toast's context.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597104411_99709f8901$19
    implements Runnable
{

    final Audioplayer_1597104411_99709f8901 player;

    Audioplayer_1597104411_99709f8901$19(Audioplayer_1597104411_99709f8901 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
