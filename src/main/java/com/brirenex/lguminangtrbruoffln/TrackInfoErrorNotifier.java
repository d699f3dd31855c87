/*
 * Closes dialog 3 on the activity and shows a long toast saying the track info could not be
 * obtained.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
	final Audioplayer_1597071569_ff7606ce4d activity;

	TrackInfoErrorNotifier(Audioplayer_1597071569_ff7606ce4d activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
