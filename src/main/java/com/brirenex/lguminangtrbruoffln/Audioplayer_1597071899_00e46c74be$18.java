package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071899_00e46c74be$18 implements Runnable {
	final Audioplayer_1597071899_00e46c74be owner;
	final AudioItem item;

	Audioplayer_1597071899_00e46c74be$18(
			Audioplayer_1597071899_00e46c74be activity, AudioItem item) {
		this.owner = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// Shows dialog 2 without fetched info: only title and url come from the item. Unlike the
		// listener path, updateControls runs before the fields are set.
		owner.removeDialog(3);
		Audioplayer_1597071899_00e46c74be.finishTrackInfoRequest(owner);
		Audioplayer_1597071899_00e46c74be.updateControls(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackUrl = item.url;
		Audioplayer_1597071899_00e46c74be.fillTrackInfoDialog(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
