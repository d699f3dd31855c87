package com.brirenex.lguminangtrbruoffln;

/**
 * Passes the result of loading an {@link AudioItem} on to its
 * {@link Audioplayer_1597071634_d136a9f525} and records the message reported with
 * the codes -3 and -1.
 */

final class AudioItemLoadCallback implements ItemLoader.LoadCallback {
    final Audioplayer_1597071634_d136a9f525 owner;
    final AudioItem item;

    AudioItemLoadCallback(Audioplayer_1597071634_d136a9f525 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        owner.handleLoadResult(item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message. All other codes are ignored.
        if (code == -3 || code == -1) {
            owner.lastErrorMessage = message;
        }
    }
}
