/*
 * Closes dialog 3 and shows a long toast that track info could not be fetched; no other dialog
 * opens in its place.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597071899_00e46c74be$19 implements Runnable {
	final Audioplayer_1597071899_00e46c74be owner;

	Audioplayer_1597071899_00e46c74be$19(Audioplayer_1597071899_00e46c74be activity) {
		this.owner = activity;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
