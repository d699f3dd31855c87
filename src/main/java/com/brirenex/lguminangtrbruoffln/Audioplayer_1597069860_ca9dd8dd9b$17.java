package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069860_ca9dd8dd9b$17 implements TrackInfoListener
{
	final Audioplayer_1597069860_ca9dd8dd9b this$0;
	final AudioItem val$item;
	
	Audioplayer_1597069860_ca9dd8dd9b$17(Audioplayer_1597069860_ca9dd8dd9b parent, AudioItem item)
	{
		this$0 = parent;
		val$item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo ti)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);
		this$0.prepareDialog();
		this$0.tagTitle = val$item.title;
		// A null ti clears artist, album and genre, so tags from an earlier track never remain.
		// Comment is always cleared.
		if (ti != null)
		{
			this$0.tagArtist = ti.artist;
			this$0.tagAlbum = ti.album;
			this$0.tagGenre = ti.genre;
		}
		else
		{
			this$0.tagArtist = "";
			this$0.tagAlbum = "";
			this$0.tagGenre = "";
		}
		this$0.tagComment = "";
		this$0.tagLocation = val$item.url;
		this$0.prepareTagsDialog();
		// Set before showDialog, so the request is recorded even if showing the dialog fails.
		this$0.tagsDialogRequested = true;
		this$0.prepareTotalErrorDialog();
		this$0.showDialog(2);
	}
}
