/*
 * Forwards an item's load result to the player activity; on error it stores the message only for
 * codes -1 and -3 and ignores other codes.
 */
package com.brirenex.lguminangtrbruoffln;

final class ItemResultListener implements ItemLoader.LoadCallback {
	final Audioplayer_1597071569_ff7606ce4d activity;
	final AudioItem item;

	ItemResultListener(Audioplayer_1597071569_ff7606ce4d activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		this.activity.onItemResult(this.item, result);
	}

	@Override
	public final void onError(String message, int code) {
		switch(code) {
		case -3: 
		case -1: {
			this.activity.errorMessage = message;
		}
		}
	}
}
