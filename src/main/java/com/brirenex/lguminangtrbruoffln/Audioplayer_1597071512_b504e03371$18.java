package com.brirenex.lguminangtrbruoffln;

/**
 * Displays the track info dialog with the basic details of the audio item only.
 */
final class Audioplayer_1597071512_b504e03371$18 implements Runnable {
	final Audioplayer_1597071512_b504e03371 activity;
	final AudioItem currentItem;

	Audioplayer_1597071512_b504e03371$18(Audioplayer_1597071512_b504e03371 activity, AudioItem currentItem) {
		this.activity = activity;
		this.currentItem = currentItem;
	}

	@Override
	public final void run() {
		// Same order as the info callback: remove dialog 3 and end the request before filling
		// fields.
		activity.removeDialog(3);
		Audioplayer_1597071512_b504e03371.finishTrackInfoRequest(activity);
		Audioplayer_1597071512_b504e03371.updateControls(activity);
		activity.trackInfoTitle = currentItem.title;
		// The extended fields are blanked so values from an earlier item are not shown.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoGenre = "";
		activity.trackInfoComment = "";
		activity.trackInfoDescription = currentItem.description;
		Audioplayer_1597071512_b504e03371.populateTrackInfoDialog(activity);
		activity.trackInfoAvailable = true;
		activity.showDialog(2);
	}
}
