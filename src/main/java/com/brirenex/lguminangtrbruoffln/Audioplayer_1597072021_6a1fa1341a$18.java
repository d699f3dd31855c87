/*
 * Shows dialog 2 with only the item's own title and description, clearing artist, album, genre and
 * comment, much as $17 does for a null TrackInfo.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072021_6a1fa1341a$18
	implements Runnable {

	final Audioplayer_1597072021_6a1fa1341a activity;
	final AudioItem item;

	@Override
	public void run() {
		activity.removeDialog(3);
		Audioplayer_1597072021_6a1fa1341a.finishTrackInfoRequest(activity);
		// Unlike $17, updateControls runs here before the display fields and showingTrackInfo are
		// set.
		Audioplayer_1597072021_6a1fa1341a.updateControls(activity);
		activity.displayTitle = item.title;
		activity.displayArtist = "";
		activity.displayAlbum = "";
		activity.displayGenre = "";
		activity.displayComment = "";
		activity.displayDescription = item.description;
		Audioplayer_1597072021_6a1fa1341a.fillTrackInfoDialog(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

	Audioplayer_1597072021_6a1fa1341a$18(Audioplayer_1597072021_6a1fa1341a activity, AudioItem item) {
	    this.activity = activity;
		this.item = item;
	}
}
