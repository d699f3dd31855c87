/*
 * Handles a track-info reply for one item. It removes dialog 3, ends the pending request, and
 * fills the owner's title, artist and album from the reply, or with empty strings when the reply
 * is null. The comment is always blank and the description comes from the item. These fields are
 * set before the dialog is filled and dialog 2 is shown.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113485_bf6440148a$17 implements TrackInfoListener {
	final Audioplayer_1597113485_bf6440148a owner;
	final AudioItem item;
	Audioplayer_1597113485_bf6440148a$17(final Audioplayer_1597113485_bf6440148a owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1597113485_bf6440148a.finishTrackInfoRequest(owner);
		owner.infoLocation = item.url;
		if (trackInfo != null) {
			owner.infoTitle = trackInfo.title;
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
		} else {
			owner.infoTitle = "";
			owner.infoArtist = "";
			owner.infoAlbum = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1597113485_bf6440148a.fillTrackInfoDialog(owner);
		owner.infoDialogShown = true;
		Audioplayer_1597113485_bf6440148a.updateControls(owner);
		owner.showDialog(2);
	}
}
