/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * leaving the track info fields unchanged.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597101675_79a70ea72f$19 implements Runnable {
	
	final Audioplayer_1597101675_79a70ea72f owner;
	
	Audioplayer_1597101675_79a70ea72f$19(
			Audioplayer_1597101675_79a70ea72f owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
