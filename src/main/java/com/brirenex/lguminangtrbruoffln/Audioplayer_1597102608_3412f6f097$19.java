/*
 * Closes dialog 3 on the outer activity and shows a long Toast with the unable_to_get_track_info
 * string.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102608_3412f6f097$19 implements Runnable {
	Audioplayer_1597102608_3412f6f097$19(Audioplayer_1597102608_3412f6f097 outerActivity) {
		outer = outerActivity;
	}

	final Audioplayer_1597102608_3412f6f097 outer;

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
