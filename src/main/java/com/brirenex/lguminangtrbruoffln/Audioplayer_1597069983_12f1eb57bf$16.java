/*
 * Receives the outcome of loading one audio item and forwards it to the outer class, keeping
 * selected error messages in its lastErrorMessage field.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597069983_12f1eb57bf$16 implements ItemLoader.LoadCallback {
	final Audioplayer_1597069983_12f1eb57bf outer;
	final AudioItem item;
	
	Audioplayer_1597069983_12f1eb57bf$16(Audioplayer_1597069983_12f1eb57bf outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onError(String msg, int code) {
		// The message is only kept for these two codes
		if (code == -3 || code == -1) {
			outer.lastErrorMessage = msg;
		}
	}
	
	@Override
	public final void onResult(LoadResult result) {
		// The item captured at construction is passed along with the result.
		outer.playFileAfterDownload(item, result);
	}
}
