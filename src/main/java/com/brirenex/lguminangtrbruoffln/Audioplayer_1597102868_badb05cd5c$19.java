/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained;
 * info fields stay untouched.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597102868_badb05cd5c$19 implements Runnable {

	final
	Audioplayer_1597102868_badb05cd5c
			outer;


	Audioplayer_1597102868_badb05cd5c$19(final
									   Audioplayer_1597102868_badb05cd5c outer) {
		this.outer = outer;

	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG)
				.show();
	}

}
