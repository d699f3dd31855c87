/*
 * Fills the activity's track-info fields from a fetched TrackInfo and the item's title and url,
 * then swaps dialog 3 for dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071899_00e46c74be$17 implements TrackInfoListener {
	final Audioplayer_1597071899_00e46c74be owner;
	final AudioItem item;

	Audioplayer_1597071899_00e46c74be$17(
			Audioplayer_1597071899_00e46c74be activity, AudioItem item) {
		this.owner = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audioplayer_1597071899_00e46c74be.finishTrackInfoRequest(owner);
		owner.trackTitle = item.title;
		// A null info still opens the dialog, with artist, album and genre left as empty strings.
		if (info != null) {
			owner.trackArtist = info.artist;
			owner.trackAlbum = info.album;
			owner.trackGenre = info.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackUrl = item.url;
		// Every field is set before fillTrackInfoDialog and updateControls run.
		Audioplayer_1597071899_00e46c74be.fillTrackInfoDialog(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1597071899_00e46c74be.updateControls(owner);
		owner.showDialog(2);
	}
}
