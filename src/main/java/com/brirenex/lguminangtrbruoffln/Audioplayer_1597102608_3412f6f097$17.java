/*
 * Fills the outer activity's track-detail fields from the TrackInfo delivered for one AudioItem,
 * then closes dialog 3, ends the pending request and shows dialog 2 with the details.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102608_3412f6f097$17 implements TrackInfoListener {
	Audioplayer_1597102608_3412f6f097$17(Audioplayer_1597102608_3412f6f097 outerActivity, AudioItem audioItem) {
		outer = outerActivity;
		item = audioItem;
	}

	final Audioplayer_1597102608_3412f6f097 outer;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1597102608_3412f6f097.finishTrackInfoRequest(outer);
		outer.detailTitle = item.title;
		// A null trackInfo blanks artist, album and genre, so values from an earlier item do not carry
		// over.
		if(trackInfo != null) {
			outer.detailArtist = trackInfo.artist;
			outer.detailAlbum = trackInfo.album;
			outer.detailGenre = trackInfo.genre;
		} else {
			outer.detailArtist = "";
			outer.detailAlbum = "";
			outer.detailGenre = "";
		}
		// Comment is always cleared, and the title and URL come from the item rather than from
		// trackInfo.
		outer.detailComment = "";
		outer.detailUrl = item.url;
		// fillTrackInfoDialog runs after all six fields are set, and detailsReady is already true
		// when updateControls runs.
		Audioplayer_1597102608_3412f6f097.fillTrackInfoDialog(outer);
		outer.detailsReady = true;
		Audioplayer_1597102608_3412f6f097.updateControls(outer);
		outer.showDialog(2);
	}
}
