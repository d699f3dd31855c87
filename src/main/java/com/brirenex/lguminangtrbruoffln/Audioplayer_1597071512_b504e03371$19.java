/*
 * A Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

/**
 * Reports that the track info could not be retrieved.
 */
final class Audioplayer_1597071512_b504e03371$19 implements Runnable {
	final Audioplayer_1597071512_b504e03371 activity;

	Audioplayer_1597071512_b504e03371$19(Audioplayer_1597071512_b504e03371 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
