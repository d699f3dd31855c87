/*
 * Passes a finished load for one item back to the activity, whose playLoadedFile plays the loaded
 * file.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071899_00e46c74be$16 implements ItemLoader.LoadCallback {
	final Audioplayer_1597071899_00e46c74be owner;
	final AudioItem item;

	Audioplayer_1597071899_00e46c74be$16(
			Audioplayer_1597071899_00e46c74be activity, AudioItem item) {
		this.owner = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1597071899_00e46c74be.playLoadedFile(owner, item, result);
	}

	@Override
	public final void onError(String error, int errorCode) {
		// Only error codes -3 and -1 store the message on the activity; any other code is ignored.
		if (errorCode == -3 || errorCode == -1) {
			owner.errorMessage = error;
		}
	}
}
