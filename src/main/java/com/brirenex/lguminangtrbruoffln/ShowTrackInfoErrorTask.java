/*
 * Runnable that, when run, removes the player's dialog with id 3 and then shows a long toast
 * reporting that track info is unavailable.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable
{
	final Audioplayer_1597101607_73964015c6 player;
	
	ShowTrackInfoErrorTask(Audioplayer_1597101607_73964015c6 player)
	{
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		// Remove the progress dialog
		player.removeDialog(3);			
		// The player object also serves as the Context for the toast.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
