/*
 * Reports a failed track-info request: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text, and it does not change the owner's info fields or call
 * finishTrackInfoRequest.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597113485_bf6440148a$19 implements Runnable {
	final Audioplayer_1597113485_bf6440148a owner;
	Audioplayer_1597113485_bf6440148a$19(final Audioplayer_1597113485_bf6440148a owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
