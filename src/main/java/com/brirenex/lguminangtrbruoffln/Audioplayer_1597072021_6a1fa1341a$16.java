package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597072021_6a1fa1341a$16 implements ItemLoader.LoadCallback {
	
	final Audioplayer_1597072021_6a1fa1341a this$0;
	final AudioItem val$item;

	@Override
	public void onResult(LoadResult result) {
		com.brirenex.lguminangtrbruoffln.Audioplayer_1597072021_6a1fa1341a.playLoadedFile(this$0, val$item, result);
	}

	@Override
	public void onError(String message, int state) {
		// Only states -3 and -1 store the message in lastErrorMessage. Any other state is ignored,
		// and the previous message is kept.
		if (state == -3 || state == -1) {
			this$0.lastErrorMessage = message;
		}
	}

	Audioplayer_1597072021_6a1fa1341a$16(Audioplayer_1597072021_6a1fa1341a this$0, final AudioItem val$item) {
	    this.this$0 = this$0;
		this.val$item = val$item;
	}
}
