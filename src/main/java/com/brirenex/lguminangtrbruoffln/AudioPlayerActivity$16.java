/*
 * Callback for one audio item's load: a result goes to the activity's playLoadedFile, and errors
 * with certain codes store their message on the activity.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioPlayerActivity$16 implements ItemLoader.LoadCallback {
    final AudioItem item;

    final AudioPlayerActivity activity;

    AudioPlayerActivity$16(AudioPlayerActivity outer, AudioItem audioItem) {
        this.activity = outer;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        // The item captured at construction is passed along, so the result is played for the item
        // that started this load.
        AudioPlayerActivity.playLoadedFile(this.activity, this.item, loadResult);
    }

    @Override
    public final void onError(String errorMessage, int code) {

        // Only codes -3 and -1 record the message. Errors with any other code are ignored here.
        if (code == -3 || code == -1) {
            this.activity.lastErrorMessage = errorMessage;
        }
    }
}
