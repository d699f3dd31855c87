/*
 * Runnable that fills the owner's track info for one item with only its title and description,
 * blanking artist, album, genre and comment, and shows dialog 2; player state is refreshed before
 * the fields are set.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101675_79a70ea72f$18 implements Runnable {

	final Audioplayer_1597101675_79a70ea72f owner;
	final AudioItem audioItem;
		
	Audioplayer_1597101675_79a70ea72f$18(
			Audioplayer_1597101675_79a70ea72f owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.finishTrackInfoRequest();
		owner.refreshPlayerState();
		owner.trackInfoTitle = audioItem.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoGenre = "";
		owner.trackInfoComment = "";
		owner.trackInfoDescription = audioItem.description;
		owner.updateTrackInfo();
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
