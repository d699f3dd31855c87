/*
 * Load callback tied to one activity and one audio item: a result goes with the item to
 * playLoadedFile, and an error with code -3 or -1 stores its message in the activity's lastError.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597070660_26fd639205$16 implements ItemLoader.LoadCallback {
    final Audioplayer_1597070660_26fd639205 activity;
    final AudioItem item;

    Audioplayer_1597070660_26fd639205$16(Audioplayer_1597070660_26fd639205 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        // Passes the captured item along with the result to playLoadedFile.
        Audioplayer_1597070660_26fd639205.playLoadedFile(this.activity, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Errors with any other code are dropped here.
        if (code == -3 || code == -1) {
            this.activity.lastError = message;
        }
    }
}
