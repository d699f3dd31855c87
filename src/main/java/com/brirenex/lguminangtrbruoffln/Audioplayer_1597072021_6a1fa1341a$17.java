/*
 * Fills the activity's display fields for one AudioItem from a returned TrackInfo, then shows
 * dialog 2. Dialog 3 is removed and the pending request finished first.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072021_6a1fa1341a$17 implements TrackInfoListener {

	final Audioplayer_1597072021_6a1fa1341a activity;
	final AudioItem item;

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		Audioplayer_1597072021_6a1fa1341a.finishTrackInfoRequest(activity);
		activity.displayTitle = item.title;
		// A null trackInfo blanks artist, album and genre, so values from an earlier track are not
		// shown.
		if (trackInfo != null) {
			activity.displayArtist = trackInfo.artist;
			activity.displayAlbum = trackInfo.album;
			activity.displayGenre = trackInfo.genre;
		} else {
			activity.displayArtist = "";
			activity.displayAlbum = "";
			activity.displayGenre = "";
		}
		// Comment is cleared in both cases; title and description always come from the item.
		activity.displayComment = "";
		activity.displayDescription = item.description;
		Audioplayer_1597072021_6a1fa1341a.fillTrackInfoDialog(activity);
		activity.showingTrackInfo = true;
		Audioplayer_1597072021_6a1fa1341a.updateControls(activity);
		activity.showDialog(2);
	}

	Audioplayer_1597072021_6a1fa1341a$17(Audioplayer_1597072021_6a1fa1341a activity, AudioItem item) {
	    this.activity = activity;
		this.item = item;
	}
}
