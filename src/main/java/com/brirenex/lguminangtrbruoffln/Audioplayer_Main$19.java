/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast over
 * the player.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_Main$19 implements Runnable {
	final Audioplayer_Main player;

	Audioplayer_Main$19(Audioplayer_Main player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
