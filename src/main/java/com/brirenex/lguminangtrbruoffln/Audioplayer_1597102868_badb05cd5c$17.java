/*
 * Receives track info for one AudioItem and shows it: it removes dialog 3, ends the pending
 * request, fills the outer class's info fields, refreshes controls and shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102868_badb05cd5c$17 implements TrackInfoListener {

	final
	Audioplayer_1597102868_badb05cd5c
			outer;

	final AudioItem item;


	Audioplayer_1597102868_badb05cd5c$17(final
									   Audioplayer_1597102868_badb05cd5c outer,
									   final AudioItem item) {
		this.outer = outer;
		this.item = item;

	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1597102868_badb05cd5c
				.finishTrackInfoRequest(outer);

		outer.infoTitle = item.title;
		// A null result blanks artist, album and genre, so values from an earlier track are never
		// shown.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoUrl = item.url;
				Audioplayer_1597102868_badb05cd5c
				.fillTrackInfoDialog(outer);
		outer.trackInfoShown = true;

		Audioplayer_1597102868_badb05cd5c
				.updateControls(outer);

		outer.showDialog(2);
	}

}
