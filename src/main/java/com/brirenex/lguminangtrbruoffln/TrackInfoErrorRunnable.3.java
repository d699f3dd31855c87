package com.brirenex.lguminangtrbruoffln;

/**
 * Dismisses dialog 3 and shows a long toast. The details and the progress bar are left as they
 * are.
 */
final class TrackInfoErrorRunnable implements Runnable
{
    final com.brirenex.lguminangtrbruoffln.AudioplayerActivity player;

    TrackInfoErrorRunnable(com.brirenex.lguminangtrbruoffln.AudioplayerActivity player)
    {
        this.player = player;
    }

    @Override
    final public void run()
    {
        player.removeDialog(3);

        android.widget.Toast.makeText(
            player,
            R.string.unable_to_get_track_info,
            android.widget.Toast.LENGTH_LONG
        ).show();
    }
}
