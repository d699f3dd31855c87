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

		// The duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
