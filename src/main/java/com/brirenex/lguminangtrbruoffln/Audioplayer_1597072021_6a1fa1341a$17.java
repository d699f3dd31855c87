package com.brirenex.lguminangtrbruoffln;

// Referenced classes of package com.brirenex.lguminangtrbruoffln:
//            TrackInfoListener, Audioplayer_1597072021_6a1fa1341a, TrackInfo, AudioItem

final class Audioplayer_1597072021_6a1fa1341a$17 implements TrackInfoListener {

	final Audioplayer_1597072021_6a1fa1341a this$0;
	final AudioItem val$item;

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed first, and dialog 2 is shown only after every display field has been
		// set.
		this$0.removeDialog(3);
		com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.finishTrackInfoRequest(this$0);
		this$0.displayTitle = val$item.title;
		// With no track info, artist, album and genre become empty strings rather than null. Title
		// and description always come from the item.
		if (trackInfo != null) {
			this$0.displayArtist = trackInfo.artist;
			this$0.displayAlbum = trackInfo.album;
			this$0.displayGenre = trackInfo.genre;
		} else {
			this$0.displayArtist = "";
			this$0.displayAlbum = "";
			this$0.displayGenre = "";
		}
		// The comment is always cleared, whether or not track info arrived.
		this$0.displayComment = "";
		this$0.displayDescription = val$item.description;
		com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.fillTrackInfoDialog(this$0);
		this$0.showingTrackInfo = true;
		// This runs after showingTrackInfo is set to true, whereas the Runnable variant runs it
		// before any field is set.
		com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.updateControls(this$0);
		this$0.showDialog(2);
	}

	Audioplayer_1597072021_6a1fa1341a$17(Audioplayer_1597072021_6a1fa1341a this$0, AudioItem val$item) {
	    this.this$0 = this$0;
		this.val$item = val$item;
	}
}
