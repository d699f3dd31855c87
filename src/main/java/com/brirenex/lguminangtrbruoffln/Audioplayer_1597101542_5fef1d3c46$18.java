/*
 * Runnable that ends a pending track info request without details. It closes dialog 3, updates the
 * controls, fills only the title and path from the item with the other fields empty, and shows
 * dialog 2.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101542_5fef1d3c46$18 implements Runnable {

	final  Audioplayer_1597101542_5fef1d3c46 activity;
	final  AudioItem item;

	Audioplayer_1597101542_5fef1d3c46$18(final  Audioplayer_1597101542_5fef1d3c46 activity, final  AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {

		 activity.removeDialog(3);  Audioplayer_1597101542_5fef1d3c46.finishTrackInfoRequest(activity);

		 Audioplayer_1597101542_5fef1d3c46.updateControls(activity);

		activity.infoTitle = item.title;
		activity.infoArtist = activity.infoAlbum = activity.infoYear = activity.infoComment = "";
		activity.infoPath = item.url;

		 Audioplayer_1597101542_5fef1d3c46.fillTrackInfoDialog(activity);
		activity.infoPending = true;
		activity.showDialog(2);
	}
}
