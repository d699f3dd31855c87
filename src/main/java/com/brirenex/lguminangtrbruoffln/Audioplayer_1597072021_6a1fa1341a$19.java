/*
 * Removes dialog 3 and shows a long toast that track info is unavailable. Unlike $18, it sets no
 * display fields and opens no dialog.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597072021_6a1fa1341a$19
	implements Runnable {

	final Audioplayer_1597072021_6a1fa1341a activity;

	@Override
	public void run() {
		activity.removeDialog(3);
		// Dialog 3 is removed before the toast appears.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Audioplayer_1597072021_6a1fa1341a$19(Audioplayer_1597072021_6a1fa1341a activity) {
	    this.activity = activity;
	}
}
