package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069860_ca9dd8dd9b$17 implements TrackInfoListener
{
	final Audioplayer_1597069860_ca9dd8dd9b activity;
	final AudioItem item;
	
	Audioplayer_1597069860_ca9dd8dd9b$17(Audioplayer_1597069860_ca9dd8dd9b parent, AudioItem item)
	{
		activity = parent;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		activity.finishTrackInfoRequest();
		activity.tagTitle = item.title;
		// A null trackInfo clears artist, album and genre, so tags from an earlier track never remain.
		// Comment is always cleared.
		if (trackInfo != null)
		{
			activity.tagArtist = trackInfo.artist;
			activity.tagAlbum = trackInfo.album;
			activity.tagGenre = trackInfo.genre;
		}
		else
		{
			activity.tagArtist = "";
			activity.tagAlbum = "";
			activity.tagGenre = "";
		}
		activity.tagComment = "";
		activity.tagLocation = item.url;
		activity.prepareTagsDialog();
		// Set before showDialog, so the request is recorded even if showing the dialog fails.
		activity.tagsDialogRequested = true;
		activity.updateControls();
		activity.showDialog(2);
	}
}
