package com.brirenex.lguminangtrbruoffln;

/**
 * Receives the result of loading the specified audio item.
 */
final class Audioplayer_1597071512_b504e03371$16 implements ItemLoader.LoadCallback {
	final Audioplayer_1597071512_b504e03371 activity;
	final AudioItem item;

	Audioplayer_1597071512_b504e03371$16(Audioplayer_1597071512_b504e03371 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		// Passes the result back to the activity together with the item it was requested for.
		Audioplayer_1597071512_b504e03371.processAudioItemChange(activity, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 update the status message; others are ignored.
		if (code == -3 || code == -1) {
			activity.statusMessage = message;
		}
	}
}
