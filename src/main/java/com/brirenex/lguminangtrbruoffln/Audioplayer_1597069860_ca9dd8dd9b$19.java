package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class Audioplayer_1597069860_ca9dd8dd9b$19 implements Runnable
{
	final Audioplayer_1597069860_ca9dd8dd9b this$0;
	
	Audioplayer_1597069860_ca9dd8dd9b$19(Audioplayer_1597069860_ca9dd8dd9b parent)
	{
		this$0 = parent;
	}
	
	@Override
	public final void run()
	{
		// Only dismisses dialog 3 and shows a long toast; no tag fields change.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
