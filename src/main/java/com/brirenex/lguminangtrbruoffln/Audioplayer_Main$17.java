/*
 * Handles a track-info lookup result for one audio item. It closes dialog 3, ends the pending
 * request, stores the item's title and URL plus the returned artist, album and year (blanks when
 * the result is null), then fills and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_Main$17 implements
		TrackInfoListener {
	final Audioplayer_Main player;
	final AudioItem item;

	Audioplayer_Main$17(Audioplayer_Main player,
			AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		player.removeDialog(3);
		Audioplayer_Main.finishTrackInfoRequest(player);
		player.trackTitle = item.title;
		if (info != null) {
			player.trackArtist = info.artist;
			player.trackAlbum = info.album;
			player.trackYear = info.year;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		player.trackComment = "";
		player.trackSource = item.url;
		Audioplayer_Main.fillTrackInfoDialog(player);
		player.showTrackInfo = true;
		Audioplayer_Main.updateControls(player);
		player.showDialog(2);
	}
}
