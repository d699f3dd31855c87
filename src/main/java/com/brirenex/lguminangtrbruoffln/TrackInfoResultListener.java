/*
 * Receives track info for one item and fills the activity's fields: title and URL come from the
 * item, artist, album and genre from the info, and the comment stays blank. It then closes dialog
 * 3, applies the values, refreshes controls and opens dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class TrackInfoResultListener implements TrackInfoListener {
	final Audioplayer_1597071569_ff7606ce4d activity;
	final AudioItem item;

	TrackInfoResultListener(Audioplayer_1597071569_ff7606ce4d activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.finishTrackInfoRequest();
		this.activity.infoTitle = this.item.title;
		// A null info still opens the dialog, with artist, album and genre left blank.
		if(info == null) {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		else {
			this.activity.infoArtist = info.artist;
			this.activity.infoAlbum = info.album;
			this.activity.infoGenre = info.genre;
		}

		this.activity.infoComment = "";
		this.activity.infoUrl = this.item.url;
		this.activity.applyTrackInfo();
		this.activity.infoShown = true;
		this.activity.updateControls();
		this.activity.showDialog(2);
	}
}
