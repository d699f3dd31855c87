/*
 * Dismisses dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * outer class as the context.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597069983_12f1eb57bf$19 implements Runnable {
	final Audioplayer_1597069983_12f1eb57bf outer;
	
	Audioplayer_1597069983_12f1eb57bf$19(Audioplayer_1597069983_12f1eb57bf outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
