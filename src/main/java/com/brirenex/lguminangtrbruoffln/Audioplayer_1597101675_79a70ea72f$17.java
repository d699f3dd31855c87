/*
 * Receives track info for one audio item: removes dialog 3, ends the pending request, takes title
 * and description from the item and artist, album and genre from the info, blank when it is null,
 * then refreshes state and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101675_79a70ea72f$17 implements TrackInfoListener {

	final Audioplayer_1597101675_79a70ea72f owner;
	final AudioItem audioItem;
	
	Audioplayer_1597101675_79a70ea72f$17(
			Audioplayer_1597101675_79a70ea72f owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onTrackInfo(
			TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.finishTrackInfoRequest();
		owner.trackInfoTitle = audioItem.title;
		if(trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoGenre = trackInfo.genre;
		}
		else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoGenre = "";
		}
		owner.trackInfoComment = "";
		owner.trackInfoDescription = audioItem.description;
		owner.updateTrackInfo();
		owner.trackInfoLoaded = true;
		owner.refreshPlayerState();
		owner.showDialog(2);
	}
}
