/*
 * Hands a finished item load back to the activity, which plays the loaded file. An error is only
 * stored as the activity's last error message when its code is -3 or -1; other codes are dropped.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597101475_1dbd754edb$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597101475_1dbd754edb activity;
    final AudioItem item;

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1597101475_1dbd754edb.playLoadedFile(activity, item, loadResult);
    }

    @Override
    public final void onError(String message, int code) {
        if(code == -3 || code == -1)
            activity.lastError = message;
    }

    Audioplayer_1597101475_1dbd754edb$16(Audioplayer_1597101475_1dbd754edb activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
