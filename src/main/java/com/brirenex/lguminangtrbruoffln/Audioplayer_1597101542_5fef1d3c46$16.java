/*
 * Load callback bound to one activity and one item. A result goes to the activity's
 * playLoadedFile; an error message is kept in lastErrorMessage only for codes -3 and -1, and other
 * codes are ignored.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101542_5fef1d3c46$16 implements ItemLoader.LoadCallback {

	final  Audioplayer_1597101542_5fef1d3c46 activity;
	final  AudioItem item;

	Audioplayer_1597101542_5fef1d3c46$16(final  Audioplayer_1597101542_5fef1d3c46 activity, final  AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult loadResult) {

		Audioplayer_1597101542_5fef1d3c46.playLoadedFile(activity, item, loadResult);
	}

	@Override
	public final void onError(String message, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			activity.lastErrorMessage = message;
		}
	}
}
