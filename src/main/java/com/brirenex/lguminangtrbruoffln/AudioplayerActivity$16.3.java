package com.brirenex.lguminangtrbruoffln;

final class AudioplayerActivity$16
	implements ResultLoader.ResultListener
{
	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$16(
		AudioplayerActivity activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}


	@Override
	public final void onLoaded(LoadResult loadresult)
	{
		AudioplayerActivity.access$3300(
			owner, item, loadresult);
	}


	@Override
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 record the message. Any other error code is ignored.
		if (i == -3 || i == -1)
			owner.errorMessage = s;
	}
}
