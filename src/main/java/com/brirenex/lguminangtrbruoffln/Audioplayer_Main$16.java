package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_Main$16 implements ItemLoader.LoadCallback {
	final Audioplayer_Main player;
	final AudioItem item;

	Audioplayer_Main$16(Audioplayer_Main player,
			AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_Main.playLoadedFile(player, item, result);
	}
	@Override
	public final void onError(String message, int errorCode) {
		// Only error codes -3 and -1 keep the message in lastErrorMessage. Other codes are ignored.
		if ((errorCode == -3) || (errorCode == -1)) {
			player.lastErrorMessage = message;
		}
	}
}
