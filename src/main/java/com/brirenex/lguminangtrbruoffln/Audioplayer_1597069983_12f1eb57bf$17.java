/*
 * Handles a track-info reply for the captured item. It clears dialog 3 and the pending request,
 * copies item and track fields into the outer class's dialog fields, refreshes the controls, then
 * shows dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069983_12f1eb57bf$17 implements TrackInfoListener {
	final Audioplayer_1597069983_12f1eb57bf outer;
	final AudioItem item;
	
	Audioplayer_1597069983_12f1eb57bf$17(Audioplayer_1597069983_12f1eb57bf outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.finishTrackInfoRequest();
		outer.dialogItemTitle = item.title;
		// A null reply still shows the dialog, with blank title, artist and album.
		if (trackInfo != null) {
			outer.dialogTrackTitle = trackInfo.title;
			outer.dialogTrackArtist = trackInfo.artist;
			outer.dialogTrackAlbum = trackInfo.album;
		}
		else {
			outer.dialogTrackTitle = "";
			outer.dialogTrackArtist = "";
			outer.dialogTrackAlbum = "";
		}
		outer.dialogTrackComment = "";
		outer.dialogItemDescription = item.description;
		outer.fillTrackInfoDialog();
		outer.trackInfoShown = true;
		outer.updateControls();
		outer.showDialog(2);
	}
}
