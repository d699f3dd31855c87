/*
 * Load callback that binds one AudioItem to the outer player activity: a successful result is
 * played for that item, and an error may leave its message in lastErrorMessage.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597102608_3412f6f097$16 implements ItemLoader.LoadCallback {
	Audioplayer_1597102608_3412f6f097$16(Audioplayer_1597102608_3412f6f097 outerActivity, AudioItem audioItem) {
		outer = outerActivity;
		item = audioItem;
	}

	final Audioplayer_1597102608_3412f6f097 outer;
	final AudioItem item;

	@Override
	public final void onResult(LoadResult loadResult) {
		// Passes the stored activity and item, so the result plays for the item this callback was
		// created for.
		Audioplayer_1597102608_3412f6f097.playLoadedFile(outer, item, loadResult);
	}

	@Override
	public final void onError(String errorMessage, int code) {
		// Only the codes -3 and -1 store the message. All other codes are ignored.
		switch(code) {
		case -3:
		case -1:
			outer.lastErrorMessage = errorMessage;
			break;
		}
	}
}
