package com.brirenex.lguminangtrbruoffln;

final class AudioplayerActivity$18
	implements Runnable
{
	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$18(
		AudioplayerActivity activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}


	@Override
	public final void run()
	{
		// Same field setup as the track-info callback, but without track info, so artist, album
		// and genre stay blank.
		owner.removeDialog(3);
		AudioplayerActivity.access$5300(
			owner);
		AudioplayerActivity.access$5500(
			owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		AudioplayerActivity.access$5100(
			owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
