package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069860_ca9dd8dd9b$18 implements Runnable
{
	final Audioplayer_1597069860_ca9dd8dd9b this$0;
	final AudioItem val$item;
	
	Audioplayer_1597069860_ca9dd8dd9b$18(Audioplayer_1597069860_ca9dd8dd9b parent, AudioItem item)
	{
		this$0 = parent;
		val$item = item;
	}
	
	@Override
	public final void run()
	{
		// Same as the TrackInfo path with no info, but prepareTotalErrorDialog runs before the
		// tags are set.
		this$0.removeDialog(3);
		this$0.prepareDialog();
		this$0.prepareTotalErrorDialog();
		this$0.tagTitle = val$item.title;
		this$0.tagArtist = "";
		this$0.tagAlbum = "";
		this$0.tagGenre = "";
		this$0.tagComment = "";
		this$0.tagLocation = val$item.url;
		this$0.prepareTagsDialog();
		this$0.tagsDialogRequested = true;
		this$0.showDialog(2);
	}
}
