/*
 * Load callback that holds an activity and an item. On a result it passes both to the activity's
 * static playLoadedFile; on an error it only stores the message.
 */
package com.brirenex.lguminangtrbruoffln;

final class Audioplayer_1597071400_eb62bb3ff8$16
implements ItemLoader.LoadCallback {
    final Audioplayer_1597071400_eb62bb3ff8 activity;
    final AudioItem item;

    Audioplayer_1597071400_eb62bb3ff8$16(Audioplayer_1597071400_eb62bb3ff8 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        Audioplayer_1597071400_eb62bb3ff8.playLoadedFile(this.activity, this.item, loadResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message. Any other error code is dropped.
        if (code == -3 || code == -1) {
            this.activity.errorMessage = message;
        }
    }
}
