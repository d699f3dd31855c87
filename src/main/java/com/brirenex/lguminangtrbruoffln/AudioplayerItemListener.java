/*
 * Hands load results to the player: a result goes with its item to playLoadedFile, while an error
 * only stores its message on the player when the code is -3 or -1, and any other code is dropped.
 */
package com.brirenex.lguminangtrbruoffln;

final class AudioplayerItemListener implements ItemLoader.LoadCallback {
    final Audioplayer_1597113425_73fcc0a382 audioplayer;
    final AudioItem item;

    AudioplayerItemListener(Audioplayer_1597113425_73fcc0a382 audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1597113425_73fcc0a382.playLoadedFile(this.audioplayer, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.audioplayer.errorMessage = message;
        }
    }
}
