package com.brirenex.lguminangtrbruoffln;

final class AudioPlayerActivity$16 implements ItemLoader.LoadCallback {
    final AudioItem val$audioItem;

    final AudioPlayerActivity this$0;

    AudioPlayerActivity$16(AudioPlayerActivity outer, AudioItem audioItem) {
        this.this$0 = outer;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        AudioPlayerActivity.playLoadedFile(this.this$0, this.val$audioItem, loadResult);
    }

    @Override
    public final void onError(String errorMessage, int id) {

        // Only ids -3 and -1 record the message. Errors with any other id are ignored here.
        if (id == -3 || id == -1) {
            this.this$0.lastErrorMessage = errorMessage;
        }
    }
}
