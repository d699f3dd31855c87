package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable {
	final Audioplayer_1597071569_ff7606ce4d activity;

	TrackInfoErrorNotifier(Audioplayer_1597071569_ff7606ce4d activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
	}
}
