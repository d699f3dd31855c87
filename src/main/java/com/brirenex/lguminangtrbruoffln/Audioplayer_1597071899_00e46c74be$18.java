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
		// listener path, access$5500 runs before the fields are set.
		owner.removeDialog(3);
		Audioplayer_1597071899_00e46c74be.access$5300(owner);
		Audioplayer_1597071899_00e46c74be.access$5500(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackUrl = item.url;
		Audioplayer_1597071899_00e46c74be.access$5100(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
