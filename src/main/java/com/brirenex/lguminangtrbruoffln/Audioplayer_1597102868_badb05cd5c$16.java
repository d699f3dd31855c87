/*
 * Callback handed to an ItemLoader for one AudioItem: a result goes with that item to the outer
 * class's playLoadedFile, and an error at most records its message.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102868_badb05cd5c$16 implements ItemLoader.LoadCallback {

	final
	Audioplayer_1597102868_badb05cd5c
	outer;

	final AudioItem item;


	Audioplayer_1597102868_badb05cd5c$16(final
									   Audioplayer_1597102868_badb05cd5c outer,
									   final AudioItem item) {
		this.outer = outer;
		this.item = item;

	}

	@Override
	public final void onResult(final LoadResult result) {
		Audioplayer_1597102868_badb05cd5c
				.playLoadedFile(outer,
				item,
				result);
	}

	@Override
	public final void onError(final String message,
					   final int errorCode) {
		// Only codes -3 and -1 keep the message in lastErrorMessage; any other code is dropped
		// without trace.
		if (errorCode == -3 || errorCode == -1)
			outer.lastErrorMessage = message;
	}

}
