package com.brirenex.lguminangtrbruoffln;

import android.widget.Toast;

final class AudioplayerActivity$19
	implements Runnable
{
	final AudioplayerActivity owner;

	AudioplayerActivity$19(AudioplayerActivity activity)
	{
		this.owner = activity;
	}


	@Override
	public final void run()
	{
		// Dismisses dialog 3 before showing the long toast.
		owner.removeDialog(3);
		Toast.makeText(
			owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
