package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069753_5aea2cf8cf$16 implements ItemLoader.LoadCallback {
	final Audioplayer_1597069753_5aea2cf8cf outer;
	final AudioItem audioItem;

   Audioplayer_1597069753_5aea2cf8cf$16(final Audioplayer_1597069753_5aea2cf8cf audioplayer_1597069753_5aea2cf8cf, final AudioItem audioItem) {
		outer = audioplayer_1597069753_5aea2cf8cf;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(final LoadResult loaded) {
		outer.onAudioItemLoaded(audioItem, loaded);
	}

	@Override
	public final void onError(final String errMsg, final int responseCode) {

		// Only the codes -3 and -1 keep the message.
		if (responseCode == -3 || responseCode == -1) {
			// The message is only stored here; loading continues through onResult.
			outer.errorMessage = errMsg;
		}
	}
}
