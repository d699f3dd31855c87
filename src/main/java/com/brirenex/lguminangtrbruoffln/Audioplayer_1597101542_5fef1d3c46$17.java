/*
 * Handles a track info reply by closing dialog 3 and ending the pending request. It then sets the
 * activity's info fields from the item and from trackInfo, updates the controls and shows dialog
 * 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101542_5fef1d3c46$17 implements TrackInfoListener {

	final  Audioplayer_1597101542_5fef1d3c46 activity;
	final  AudioItem item;

	Audioplayer_1597101542_5fef1d3c46$17(final  Audioplayer_1597101542_5fef1d3c46 activity, final  AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {

		 activity.removeDialog(3);  Audioplayer_1597101542_5fef1d3c46.finishTrackInfoRequest(activity);
		 activity.infoTitle = item.title;

		if (trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoYear = trackInfo.year;
		}
		else {
			// A null trackInfo blanks artist, album and year, so values from an earlier track do
			// not stay in these fields.
			activity.infoArtist = activity.infoAlbum = activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoPath = item.url;

		 Audioplayer_1597101542_5fef1d3c46.fillTrackInfoDialog(activity);
		activity.infoPending = true;

		 Audioplayer_1597101542_5fef1d3c46.updateControls(activity);

		activity.showDialog(2);
	}
}
