package com.brirenex.lguminangtrbruoffln;

/**
 * Forwards a load result to the owner, together with the item captured when this listener was
 * made.
 */
final class Audioplayer_1597101675_79a70ea72f$16 implements ItemLoader.LoadCallback {
	
	final Audioplayer_1597101675_79a70ea72f owner;
	final AudioItem audioItem;

	Audioplayer_1597101675_79a70ea72f$16(
			Audioplayer_1597101675_79a70ea72f owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}
	
	@Override
	public final void onResult(LoadResult loadResult) {
		owner.playLoadedFile(audioItem, loadResult);
	}
	
	/**
	 * Any other error code is ignored.
	 */
	@Override
	public final void onError(String message, int errorCode) {
		// Only these two error codes keep the message.
		if(errorCode == -3
				|| errorCode == -1) {
			owner.lastErrorMessage = message;
		}
	}
}
