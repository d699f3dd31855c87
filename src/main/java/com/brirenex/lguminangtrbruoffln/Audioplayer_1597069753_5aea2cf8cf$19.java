/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; unlike the
 * other track-info runnables it sets no info fields.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597069753_5aea2cf8cf$19 implements Runnable {
	final Audioplayer_1597069753_5aea2cf8cf outer;

    Audioplayer_1597069753_5aea2cf8cf$19(final Audioplayer_1597069753_5aea2cf8cf audioplayer_1597069753_5aea2cf8cf) {
		outer = audioplayer_1597069753_5aea2cf8cf;
	}

	@Override
	public final void run() {

		outer.removeDialog(3);

		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
