package com.brirenex.lguminangtrbruoffln;

/**
 * Upon track info retrieval, displays the track info dialog.
 */
final class Audioplayer_1597071512_b504e03371$17 implements TrackInfoListener {
	final Audioplayer_1597071512_b504e03371 activity;
	final AudioItem currentItem;

	Audioplayer_1597071512_b504e03371$17(Audioplayer_1597071512_b504e03371 activity, AudioItem currentItem) {
		this.activity = activity;
		this.currentItem = currentItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed and the track-info request ended before any track fields change.
		activity.removeDialog(3);
		Audioplayer_1597071512_b504e03371.finishTrackInfoRequest(activity);
		activity.trackInfoTitle = currentItem.title;
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoGenre = info.genre;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoGenre = "";
		}
		// The comment is always cleared, because TrackInfo supplies none here.
		activity.trackInfoComment = "";
		activity.trackInfoDescription = currentItem.description;
		Audioplayer_1597071512_b504e03371.populateTrackInfoDialog(activity);
		activity.trackInfoAvailable = true;
		// All fields are set before showDialog(2), so the dialog shows the current item.
		Audioplayer_1597071512_b504e03371.updateControls(activity);
		activity.showDialog(2);
	}
}
