/*
 * Runnable that removes dialog 3 from the activity and shows a long toast saying track info could
 * not be obtained.
 */
package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597069860_ca9dd8dd9b$19 implements Runnable
{
	final Audioplayer_1597069860_ca9dd8dd9b activity;
	
	Audioplayer_1597069860_ca9dd8dd9b$19(Audioplayer_1597069860_ca9dd8dd9b parent)
	{
		activity = parent;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
