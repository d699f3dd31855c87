/*
 * Load callback for one item: a result is passed, together with the owner and the item, to
 * playLoadedFile. An error records its message on the owner only when the code is -3 or -1, and
 * any other code is ignored.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597113485_bf6440148a$16 implements ItemLoader.LoadCallback {
	final Audioplayer_1597113485_bf6440148a owner;
	final AudioItem item;
	Audioplayer_1597113485_bf6440148a$16(final Audioplayer_1597113485_bf6440148a owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onResult(final LoadResult loadResult) {
		Audioplayer_1597113485_bf6440148a.playLoadedFile(owner,item, loadResult);
	}
	@Override
	public final void onError(final String message, final int errorCode) {
		if (errorCode == -3
				|| errorCode == -1) {
			owner.lastErrorMessage = message;
		}
	}
}
