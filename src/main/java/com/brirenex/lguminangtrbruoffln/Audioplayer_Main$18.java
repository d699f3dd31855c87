/*
 * Runnable that closes dialog 3, ends the track-info request and refreshes the controls. It stores
 * only the item's title and URL, with blank artist, album, year and comment, then fills and shows
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_Main$18 implements Runnable {
	final Audioplayer_Main player;
	final AudioItem item;

	Audioplayer_Main$18(Audioplayer_Main player,
			AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_Main.finishTrackInfoRequest(player);
		Audioplayer_Main.updateControls(player);
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackComment = "";
		player.trackSource = item.url;
		Audioplayer_Main.fillTrackInfoDialog(player);
		player.showTrackInfo = true;
		player.showDialog(2);
	}
}
