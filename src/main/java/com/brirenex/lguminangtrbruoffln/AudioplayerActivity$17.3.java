package com.brirenex.lguminangtrbruoffln;

final class AudioplayerActivity$17
	implements TrackInfoListener
{
	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$17(
		AudioplayerActivity activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}


	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		owner.removeDialog(3);
		AudioplayerActivity.access$5300(
			owner);
		owner.trackTitle = item.title;
		// Without track info, artist, album and genre are blanked. Comment is always cleared.
		if (trackinfo != null)
		{
			owner.trackArtist = trackinfo.artist;
			owner.trackAlbum = trackinfo.album;
			owner.trackGenre = trackinfo.genre;
		}
		else
		{
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		AudioplayerActivity.access$5100(
			owner);
		// The ready flag is set before showDialog(2), so that dialog sees complete track fields.
		owner.trackInfoReady = true;
		AudioplayerActivity.access$5500(
			owner);
		owner.showDialog(2);
	}
}
