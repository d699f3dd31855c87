package com.brirenex.lguminangtrbruoffln;

// Referenced classes of package com.brirenex.lguminangtrbruoffln:
//            Audioplayer_1597072021_6a1fa1341a, AudioItem

final class Audioplayer_1597072021_6a1fa1341a$18
	implements Runnable {

	final Audioplayer_1597072021_6a1fa1341a this$0;
	final AudioItem val$item;

	@Override
	public void run() {
		// This follows the same steps as the track-info listener, with no track info available.
		this$0.removeDialog(3);
		com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.finishTrackInfoRequest(this$0);
		// This runs before the display fields and showingTrackInfo are set, which is a different
		// order from the listener variant.
		com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.updateControls(this$0);
		this$0.displayTitle = val$item.title;
		this$0.displayArtist = "";
		this$0.displayAlbum = "";
		this$0.displayGenre = "";
		this$0.displayComment = "";
		this$0.displayDescription = val$item.description;
		com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.fillTrackInfoDialog(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

	Audioplayer_1597072021_6a1fa1341a$18(Audioplayer_1597072021_6a1fa1341a this$0, AudioItem val$item) {
	    this.this$0 = this$0;
		this.val$item = val$item;
	}
}
