package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069860_ca9dd8dd9b$18 implements Runnable
{
	final Audioplayer_1597069860_ca9dd8dd9b activity;
	final AudioItem item;
	
	Audioplayer_1597069860_ca9dd8dd9b$18(Audioplayer_1597069860_ca9dd8dd9b parent, AudioItem item)
	{
		activity = parent;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		// Same as the TrackInfo path with no info, but updateControls runs before the
		// tags are set.
		activity.removeDialog(3);
		activity.finishTrackInfoRequest();
		activity.updateControls();
		activity.tagTitle = item.title;
		activity.tagArtist = "";
		activity.tagAlbum = "";
		activity.tagGenre = "";
		activity.tagComment = "";
		activity.tagLocation = item.url;
		activity.prepareTagsDialog();
		activity.tagsDialogRequested = true;
		activity.showDialog(2);
	}
}
