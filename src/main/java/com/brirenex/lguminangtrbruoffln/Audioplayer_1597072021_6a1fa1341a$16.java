/*
 * Hands one AudioItem's load outcome back to its activity. A result goes to playLoadedFile
 * together with the activity and item held here.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072021_6a1fa1341a$16 implements ItemLoader.LoadCallback {
	
	final Audioplayer_1597072021_6a1fa1341a activity;
	final AudioItem item;

	@Override
	public void onResult(LoadResult result) {
		Audioplayer_1597072021_6a1fa1341a.playLoadedFile(activity, item, result);
	}

	@Override
	public void onError(String message, int state) {
		// Only states -3 and -1 keep the message; any other state drops it.
		if (state == -3 || state == -1) {
			activity.lastErrorMessage = message;
		}
	}

	Audioplayer_1597072021_6a1fa1341a$16(Audioplayer_1597072021_6a1fa1341a activity, final AudioItem item) {
	    this.activity = activity;
		this.item = item;
	}
}
