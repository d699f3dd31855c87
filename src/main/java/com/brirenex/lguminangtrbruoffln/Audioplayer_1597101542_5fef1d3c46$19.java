/*
 * Runnable that closes dialog 3 and shows a long toast saying that track info could not be
 * obtained.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597101542_5fef1d3c46$19 implements Runnable {

	final  Audioplayer_1597101542_5fef1d3c46 activity;

	Audioplayer_1597101542_5fef1d3c46$19(final  Audioplayer_1597101542_5fef1d3c46 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

		 activity.removeDialog(3);
		Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
