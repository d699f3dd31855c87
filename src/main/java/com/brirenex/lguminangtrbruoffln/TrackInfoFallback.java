/*
 * Fills the activity's track info from the item alone, with title and URL set and artist, album,
 * genre and comment blank. It then ends the pending request, refreshes controls, applies the
 * values and opens dialog 2 in place of dialog 3.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackInfoFallback implements Runnable {
	final Audioplayer_1597071569_ff7606ce4d activity;
	final AudioItem item;

	TrackInfoFallback(Audioplayer_1597071569_ff7606ce4d activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.finishTrackInfoRequest();
		this.activity.updateControls();
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoUrl = this.item.url;
		this.activity.applyTrackInfo();
		this.activity.infoShown = true;
		this.activity.showDialog(2);
	}
}
