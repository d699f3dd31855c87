/*
 * Callback for loading one item. A successful result is passed, with the item, to the activity's
 * playLoadedFile. An error records its message on the activity only when the code is -3 or -1;
 * code -2 and every other code are ignored.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioplayerActivity$16 implements ItemLoader.LoadCallback {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.item = audioItem;
    }

    @Override
    public final void onError(String message, int code) {
        switch (code) {
            case -3:
                this.activity.errorMessage = message;
                return;
            case -2:
                return;
            case -1:
                this.activity.errorMessage = message;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        AudioplayerActivity.playLoadedFile(this.activity, this.item, loadResult);
    }
}
